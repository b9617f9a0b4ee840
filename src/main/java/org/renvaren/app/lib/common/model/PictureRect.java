package org.renvaren.app.lib.common.model;

/**
 * The part of a picture shown at the start and at the end of a moving picture, each given as
 * "left top width height" fractions of the picture, e.g. "0 0 0.5 0.5".
 */
public class PictureRect {
    /**
     * Both are kept as strings in ImageArea's "left top width height" form, and are null until
     * set.
     */
    private String initialRect;
    private String finalRect;

    public PictureRect() {
    }

    public String getInitialRect() {
        return initialRect;
    }

    public void setInitialRect(String rect) {
        initialRect = rect;
    }

    public String getFinalRect() {
        return finalRect;
    }

    public void setFinalRect(String rect) {
        finalRect = rect;
    }
}
