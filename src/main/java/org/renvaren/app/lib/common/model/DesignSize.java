package org.renvaren.app.lib.common.model;

/**
 * The page size that border illustrations were drawn for.
 */
public class DesignSize {
    private int width;
    private int height;

    /**
     * Kept as given; zero or negative sizes are not rejected.
     */
    public DesignSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
