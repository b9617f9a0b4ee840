package org.renvaren.app.lib.scripture.model;

import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.model.VerseReference;

/**
 * The timing of a track, read from a timing file: the verse references heard in it, with their
 * start and end. With book timing, the labels are page numbers.
 */
public class TrackTiming extends Track {
    private String filename;
    private boolean loaded;

    public TrackTiming(String filename) {
        super(0);
        this.filename = filename;
    }

    /**
     * The name of the timing file, in the timings folder.
     */
    public String getFilename() {
        return filename;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * How long the page (the reference labelled with its number) is heard; 0 when it has no
     * timing.
     */
    public int getDuration(int page) {
        // The first reference whose label matches wins. The page is compared as decimal text, so
        // page 7 matches the label "7" but not "07". The result is in the units of the references'
        // start and end.
        for (VerseReference reference : getReferences()) {
            if (Integer.toString(page).equals(reference.getVerseLabel())) {
                return reference.getEnd() - reference.getStart();
            }
        }
        return 0;
    }
}
