package org.renvaren.app.lib.common.model;

/**
 * The named display settings of an app, as text.
 */
public class DisplaySettings extends SettingsMap {
    public DisplaySettings() {
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public int getIntValue(String key) {
        return getInt(key, 0);
    }
}
