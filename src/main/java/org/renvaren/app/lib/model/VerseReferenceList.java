package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A track's verse references.
 */
public class VerseReferenceList extends ArrayList<VerseReference> {

    /**
     * Puts the references in the order they are heard; lines with the same start keep the order
     * they were read in.
     */
    public void finish() {
        Collections.sort(this, new Comparator<VerseReference>() {
            @Override
            public int compare(VerseReference a, VerseReference b) {
                // Only start times are compared; ends are ignored. Integer.compare avoids the
                // overflow a subtraction could give.
                return Integer.compare(a.getStart(), b.getStart());
            }
        });
    }
}
