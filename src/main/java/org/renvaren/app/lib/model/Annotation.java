package org.renvaren.app.lib.model;

/**
 * A labelled note on a page's text.
 */
public class Annotation extends Segment {
    /**
     * Adds no state of its own to Segment.
     */
    public Annotation() {
        super();
    }
}
