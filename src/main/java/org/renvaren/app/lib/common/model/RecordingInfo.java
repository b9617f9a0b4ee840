package org.renvaren.app.lib.common.model;

/**
 * Where a book's recordings come from: the id of one of the project's audio sources.
 */
public class RecordingInfo {
    /**
     * Holds only the id of a source, not the source itself.
     */
    private String source;

    public RecordingInfo(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
