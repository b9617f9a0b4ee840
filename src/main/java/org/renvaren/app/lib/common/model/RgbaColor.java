package org.renvaren.app.lib.common.model;

/**
 * A colour as red, green and blue (0 to 255) and alpha (0 to 1).
 */
public class RgbaColor {
    private float red;
    private float green;
    private float blue;
    private float alpha;

    /**
     * Values are kept as given, with no check on the 0 to 255 or 0 to 1 ranges.
     */
    public RgbaColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }
}
