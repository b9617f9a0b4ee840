package org.renvaren.app.lib.common.model;

/**
 * One audio file of a track, with the audio source it is found in and its volume in percent.
 */
public class AudioFile {
    private String id;
    private String filename;
    private String source;
    /**
     * In percent, 100 meaning full volume. The playback controller divides by 100 for the player.
     */
    private int volume = 100;

    /**
     * Only the file name is set here; id and source stay null until set.
     */
    public AudioFile(String filename) {
        this.filename = filename;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
