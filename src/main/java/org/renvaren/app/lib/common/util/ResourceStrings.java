package org.renvaren.app.lib.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI strings of the app ("Button_OK", "Search_Searching" ...), in the language of the
 * project. The application sets them from the project's translations when it loads the project.
 */
public enum ResourceStrings {
    /**
     * A single instance, so the whole app shares one set of strings.
     */
    INSTANCE;

    private Map<String, String> strings = new HashMap<String, String>();

    /**
     * Replaces the strings.
     */
    public void setStrings(Map<String, String> strings) {
        // Copies the map, so later changes to the caller's map do not change these strings.
        this.strings = new HashMap<String, String>(strings);
    }

    /**
     * The string for the key; the key itself when there is no string for it.
     */
    public String getString(String key) {
        String value = strings.get(key);
        // A missing key shows as itself, e.g. "Button_OK", rather than as blank text.
        return value != null ? value : key;
    }
}
