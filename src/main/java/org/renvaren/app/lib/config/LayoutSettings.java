/*
 * Keeps one LayoutConfig for each LayoutType in an EnumMap; both constructors fill every type, so
 * getLayoutConfig returns a config for any type.
 */
package org.renvaren.app.lib.config;

import java.util.EnumMap;
import java.util.Map;

import org.renvaren.app.lib.layout.LayoutType;

/**
 * The config of every layout type.
 */
public class LayoutSettings {
    private Map<LayoutType, LayoutConfig> layouts = new EnumMap<LayoutType, LayoutConfig>(LayoutType.class);

    public LayoutSettings() {
        for (LayoutType type : LayoutType.values()) {
            layouts.put(type, new LayoutConfig());
        }
    }

    /**
     * A copy whose layouts can change without changing these.
     */
    public LayoutSettings(LayoutSettings other) {
        for (LayoutType type : LayoutType.values()) {
            // Wraps each config in a new LayoutConfig, so enabling a layout or changing its panes
            // on the copy leaves the other unchanged.
            layouts.put(type, new LayoutConfig(other.getLayoutConfig(type)));
        }
    }

    public LayoutConfig getLayoutConfig(LayoutType type) {
        return layouts.get(type);
    }

    @Override
    public boolean equals(Object other) {
        // Compares every type's config by value, so an edited copy equals the original until
        // something actually changes.
        return other instanceof LayoutSettings && layouts.equals(((LayoutSettings) other).layouts);
    }

    @Override
    public int hashCode() {
        return layouts.hashCode();
    }
}
