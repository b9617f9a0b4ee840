/*
 * Maps the two activation modes to lowercase labels and back; the static block fills the label
 * table once at class load, so fromName is a single map lookup.
 */
package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ActivationMode {
    MANUAL("manual"),
    SERVICE("service");

    private String label;

    private static final Map<String, ActivationMode> byName = new HashMap<String, ActivationMode>();
    static {
        for (ActivationMode mode : EnumSet.allOf(ActivationMode.class)) {
            byName.put(mode.getLabel(), mode);
        }
    }

    ActivationMode(String label) {
        this.label = label;
    }

    /**
     * The lookup is exact and case-sensitive: "manual" gives MANUAL, while "Manual" or a null name
     * gives null.
     */
    public static ActivationMode fromName(String name) {
        return (name != null ? byName.get(name) : null);
    }

    public String getLabel() { return this.label; }
}
