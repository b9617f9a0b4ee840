package org.renvaren.app.lib.model;

/**
 * What the reader shows apart from the text: the border illustrations, and whether the verse
 * chosen last is still to be highlighted.
 */
public class ProjectState {
    /**
     * Created once and never replaced, so callers change it in place.
     */
    private Illustrations illustrations = new Illustrations();
    /**
     * False until set.
     */
    private boolean highlightPending;

    public Illustrations getIllustrations() {
        return illustrations;
    }

    public boolean isHighlightPending() {
        return highlightPending;
    }

    public void setHighlightPending(boolean highlightPending) {
        this.highlightPending = highlightPending;
    }
}
