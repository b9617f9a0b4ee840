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
        // A missing value gives 0.
        return getInt(key, 0);
    }

    public String getValue(String key) {
        return get(key);
    }

    /**
     * The text; an empty string when there is none.
     */
    public String getString(String key) {
        String value = get(key);
        return value != null ? value : "";
    }

    /**
     * True only for "true"; false when missing.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * The same as getBoolean(key).
     */
    public boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    /**
     * A control is shown unless its setting is "false".
     */
    public boolean isShown(String key) {
        // A missing setting counts as shown, while getBoolean and isEnabled default to false.
        return getBoolean(key, true);
    }
}
