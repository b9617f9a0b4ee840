/*
 * Lists the two colour modes with their labels, and the static block indexes every mode by label
 * at class load. ThemeSettings starts in NONE and switches to CUSTOM whenever a colour is set.
 */
package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ColorMode {
    NONE("none"), CUSTOM("custom");

    private String label;

    private static final Map<String, ColorMode> modesByName = new HashMap<String, ColorMode>();
    static {
        for (ColorMode mode : EnumSet.allOf(ColorMode.class)) {
            modesByName.put(mode.getLabel(), mode);
        }
    }

    ColorMode(String label) {
        this.label = label;
    }

    public String getLabel() { return this.label; }
}
