package org.renvaren.app.lib.common.model;

/**
 * A place audio files are fetched from: its type and, for downloads, the base URL.
 */
public class ContentSource {
    private AudioSourceType type;
    private String baseUrl;

    /**
     * Both values are kept as given, with no checks.
     */
    public ContentSource(AudioSourceType type, String baseUrl) {
        this.type = type;
        this.baseUrl = baseUrl;
    }

    public AudioSourceType getType() {
        return type;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
