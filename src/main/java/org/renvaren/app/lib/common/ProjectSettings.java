package org.renvaren.app.lib.common;

import org.renvaren.app.lib.common.model.AppSettings;
import org.renvaren.app.lib.common.model.style.StyleSheet;
import org.renvaren.app.lib.scripture.config.ColorThemes;

/**
 * The settings of a project that every app has: the access settings, the styles and the colour
 * themes. A style property may name a colour of the themes ("BackgroundColor"); it then takes that
 * colour in the current theme.
 */
public class ProjectSettings {
    private AppSettings appSettings = new AppSettings();
    private StyleSheet styles = new StyleSheet();
    private ColorThemes colorThemes = new ColorThemes();
    /**
     * The default theme. Colour names resolve in this theme until setColorTheme changes it.
     */
    private String themeName = "Normal";

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public StyleSheet getStyles() {
        return styles;
    }

    public ColorThemes getColorThemes() {
        return colorThemes;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setColorTheme(String themeName) {
        this.themeName = themeName;
    }

    /**
     * The colours that style properties may name.
     */
    public ColorThemes getStyleOptions() {
        // The same object as getColorThemes().
        return colorThemes;
    }

    /**
     * The theme whose colours the style properties take.
     */
    public String getStyleDefaults() {
        // The same value as getThemeName().
        return themeName;
    }

    /**
     * The value of a property of the named style, with a colour name resolved in the current
     * theme; null when the style or the property is missing.
     */
    public String getPropertyValue(String styleName, String property) {
        String value = null;
        org.renvaren.app.lib.common.model.style.Style style = styles.getStyle(styleName);
        if (style != null) {
            // The raw property value goes through the current theme, so a colour name such as
            // "BackgroundColor" comes back as that theme's colour.
            value = colorThemes.resolve(style.getString(property), themeName);
        }
        return value;
    }
}
