/*
 * Defines three device-access modes, each with a short label that fromName maps back to its
 * constant; AppSettings starts in ANY_DEVICE.
 */
package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DeviceMode {
    ANY_DEVICE("any"),
    RESTRICTED_DEVICES("restricted"),
    CODE_REQUIRED("code");


    private String label;

    private static final Map<String, DeviceMode> byName = new HashMap<String, DeviceMode>();
    static {
        for (DeviceMode mode : EnumSet.allOf(DeviceMode.class)) {
            byName.put(mode.getLabel(), mode);
        }
    }

    DeviceMode(String label) {
        this.label = label;
    }

    /**
     * The lookup is exact and case-sensitive: an unknown label such as "Code", or a null name,
     * gives null, so callers must handle that case.
     */
    public static DeviceMode fromName(String name) {
        return (name != null ? byName.get(name) : null);
    }

    public String getLabel() { return this.label; }
}
