/*
 * Maps portrait and landscape to lowercase labels; fromName returns the constant for an exact
 * label match, and null for null, unknown or differently cased input such as "Portrait".
 */
package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    private String label;

    private static final Map<String, Orientation> byName = new HashMap<String, Orientation>();
    static {
        for (Orientation orientation : EnumSet.allOf(Orientation.class)) {
            byName.put(orientation.getLabel(), orientation);
        }
    }

    Orientation(String label) {
        this.label = label;
    }

    public static Orientation fromName(String name) {
        return (name != null ? byName.get(name) : null);
    }

    public String getLabel() { return this.label; }
}
