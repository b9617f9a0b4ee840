/*
 * A string map that stores ints and booleans as text and parses them back, falling back to a
 * default when the key is missing or its value is empty.
 */
package org.renvaren.app.lib.common.model;

import java.util.HashMap;

import org.renvaren.app.lib.common.util.StringUtils;

public class SettingsMap extends HashMap<String, String> {
    public SettingsMap()
    {
    }

    public int getInt(String key, int defValue) {
        String value = get(key);
        int numValue = defValue;
        if (StringUtils.isNotEmpty(value)) {
            // A non-numeric value such as "8x" throws NumberFormatException instead of returning
            // the default.
            numValue = Integer.parseInt(value);
        }

        return numValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean bvalue = defValue;
        String value = get(key);
        if (StringUtils.isNotEmpty(value)) {
            // Only the exact text "true" counts as true; "TRUE" or "yes" give false, not the
            // default.
            bvalue = value.equals("true");
        }

        return bvalue;
    }

    public void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, value ? "true" : "false");
    }
}
