package org.renvaren.app.lib.scripture.config;

/**
 * Tells which styles of the config are not styles of the page: those of the app's own screens
 * ("ui.") and the highlighting colour.
 */
public class StyleFilter {
    public static boolean isExcluded(String name) {
        // Exact names apart from the "ui." prefix; a null name throws.
        return name.startsWith("ui.") || name.equals("highlighting") || name.equals("popup");
    }
}
