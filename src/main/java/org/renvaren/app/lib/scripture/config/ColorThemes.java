package org.renvaren.app.lib.scripture.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Named colours, each with a value for every colour theme ("Normal", "Sepia", "Dark").
 */
public class ColorThemes {
    private Map<String, Map<String, String>> colors = new HashMap<String, Map<String, String>>();

    public void putColor(String name, String theme, String color) {
        Map<String, String> themes = colors.get(name);
        // The inner map is made on the first colour for a name. A later put for the same name and
        // theme replaces the earlier colour.
        if (themes == null) {
            themes = new HashMap<String, String>();
            colors.put(name, themes);
        }
        themes.put(theme, color);
    }

    /**
     * The colour in the theme; null when the name or the theme is unknown.
     */
    public String getColor(String name, String theme) {
        Map<String, String> themes = colors.get(name);
        return themes != null ? themes.get(theme) : null;
    }

    /**
     * A colour name becomes its colour in the theme; any other value is returned as it is.
     */
    public String resolve(String value, String theme) {
        // A null value returns null without a lookup. A name with no colour in this theme comes
        // back unchanged.
        String color = value != null ? getColor(value, theme) : null;
        return color != null ? color : value;
    }
}
