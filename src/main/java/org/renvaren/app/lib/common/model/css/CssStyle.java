/*
 * The declarations are parsed once, in the constructor, into a map that getProperty reads.
 */
package org.renvaren.app.lib.common.model.css;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The declarations of a CSS style attribute, e.g. "background-image: url('a.jpg'); width: 5px".
 */
public class CssStyle {
    /**
     * Keeps declaration order; a repeated name keeps its first position but takes the later value.
     */
    private Map<String, String> properties = new LinkedHashMap<String, String>();

    public CssStyle(String declarations) {
        for (String declaration : declarations.split(";")) {
            int colon = declaration.indexOf(':');
            // Skips pieces with no colon or an empty name; "width: 5px" gives "width" → "5px".
            if (colon > 0) {
                properties.put(declaration.substring(0, colon).trim().toLowerCase(),
                        declaration.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Names are stored lower-cased, so lookups must use lower case.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }
}
