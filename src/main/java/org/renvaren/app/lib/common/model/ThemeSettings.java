/*
 * Holds a theme's colour mode, two optional RGBA colours, lightness and alpha values, and the size
 * and start and end areas of a moving picture. Colours can be given as objects or as text specs
 * that are parsed into four floats. Every colour setter switches the mode to CUSTOM, so a later
 * setMode call is needed to return to NONE.
 */
package org.renvaren.app.lib.common.model;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtils;

public class ThemeSettings {
    private ColorMode mode = ColorMode.NONE;
    private RgbaColor primaryColor = null;
    private RgbaColor secondaryColor = null;
    /**
     * No range is checked for lightness or alpha; both are stored as given.
     */
    private int lightness;
    private int alpha;
    /**
     * Used as the viewport of a moving picture: the picture's size and the parts shown at the start
     * and the end.
     */
    private int width;
    private int height;
    private ImageArea startArea;
    private ImageArea endArea;

    public ThemeSettings() {
    }

    public ThemeSettings(String primary, String secondary) {
        setPrimaryColorSpec(primary);
        setSecondaryColorSpec(secondary);
        // Both colour setters have already switched to CUSTOM, so the mode is CUSTOM even when
        // neither spec parses and both colours stay null.
        setMode(ColorMode.CUSTOM);
    }

    public int getLightness() {
        return lightness;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }

    private RgbaColor parseColor(String spec) {
        List<Float> rgba = StringUtils.toFloatList(spec);
        RgbaColor color = null;
        // Exactly four values are required; a spec that yields three, such as an RGB triple, gives
        // a null colour.
        if (rgba.size() == 4) {
            color = new RgbaColor(rgba.get(0).floatValue(), rgba.get(1).floatValue(),
              rgba.get(2).floatValue(), rgba.get(3).floatValue());
        }

        return color;
    }

    public void setPrimaryColorSpec(String spec) {
        setPrimaryColor(parseColor(spec));
    }

    public void setMode(ColorMode mode) {
        this.mode = mode;
    }

    public void setPrimaryColor(RgbaColor primaryColor) {
        this.primaryColor = primaryColor;
        // This runs even when the colour is null, so clearing a colour still leaves the mode
        // CUSTOM.
        setMode(ColorMode.CUSTOM);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setSecondaryColorSpec(String secondary) {
        setSecondaryColor(parseColor(secondary));
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public RgbaColor getPrimaryColor() {
        return primaryColor;
    }

    public boolean hasPrimaryColor() {
        return primaryColor != null;
    }

    public RgbaColor getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(RgbaColor secondaryColor) {
        this.secondaryColor = secondaryColor;
        setMode(ColorMode.CUSTOM);
    }

    public boolean hasSecondaryColor() {
        return secondaryColor != null;
    }

    public ColorMode getMode() {
        return mode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ImageArea getStartArea() {
        return startArea;
    }

    public void setStartArea(ImageArea startArea) {
        this.startArea = startArea;
    }

    public ImageArea getEndArea() {
        return endArea;
    }

    public void setEndArea(ImageArea endArea) {
        this.endArea = endArea;
    }
}
