package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.model.AudioFile;
import org.renvaren.app.lib.scripture.model.TrackTiming;

/**
 * The audio of one chapter or page: its files, a background file, its length in milliseconds and
 * the verse references heard in it.
 */
public class Track {
    private int number;
    /**
     * Milliseconds; 0 until setDuration is called.
     */
    private int duration;
    private List<AudioFile> audioFiles = new ArrayList<AudioFile>();
    /**
     * Never null: the background file exists from the start with a null path.
     */
    private AudioFile backgroundAudio = new AudioFile(null);
    private PlaybackMode playbackMode = PlaybackMode.PLAY_TRACK;
    private VerseReferenceList references = new VerseReferenceList();
    private TrackTiming timing;

    public Track(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The length in seconds, as a document gives it, e.g. "4.5".
     */
    public void setDuration(String seconds) {
        // "4.5" becomes 4500. Text that is not a number throws NumberFormatException.
        duration = VerseReference.toMilliseconds(seconds);
    }

    public AudioFile addAudioFile(String path) {
        AudioFile audioFile = new AudioFile(path);
        audioFiles.add(audioFile);
        return audioFile;
    }

    public List<AudioFile> getAudioFiles() {
        return audioFiles;
    }

    public AudioFile getBackgroundAudio() {
        return backgroundAudio;
    }

    public PlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    public void setPlaybackMode(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
    }

    /**
     * A volume as a fraction, e.g. "0.75"; 0 when the text is not a number.
     */
    public double parseVolume(String volume) {
        try {
            // Only non-numeric text gives 0. The value is not clamped, so "1.5" returns 1.5.
            return Double.parseDouble(volume.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public VerseReference addReference(String start, String end) {
        VerseReference reference = new VerseReference(start, end);
        references.add(reference);
        return reference;
    }

    public VerseReferenceList getReferences() {
        return references;
    }

    /**
     * The timing of the verses heard, read from a timing file when needed; null without one.
     */
    public TrackTiming getTiming() {
        return timing;
    }

    public void setTiming(TrackTiming timing) {
        this.timing = timing;
    }

    /**
     * True when the track is heard in parts, each with its own time span.
     */
    public boolean hasSegments() {
        // The segments are the references, in add order until the list's finish() sorts them by
        // start.
        return !references.isEmpty();
    }

    /**
     * The first part heard.
     */
    public VerseReference getSegment() {
        // Throws when there are no segments; check hasSegments() first.
        return references.get(0);
    }
}
