package org.renvaren.app.lib.common.model.style;

import org.renvaren.app.lib.common.model.css.CssStyle;
import org.renvaren.app.lib.common.model.styles.StyleMode;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.ColorThemes;

/**
 * A CSS rule: its selector, display name and declarations.
 */
public class Style {
    private String selector;
    private String name;
    private String rule;
    private String category;
    private boolean builtIn;
    private CssStyle properties;

    public Style(String selector, String name, String rule) {
        this.selector = selector;
        this.name = name;
        this.rule = rule;
        this.properties = new CssStyle(rule);
    }

    public String getName() {
        return name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    /**
     * The value of a declared property, e.g. "font-size" gives "18px"; null when not declared.
     */
    public String getString(String property) {
        return properties.getProperty(property);
    }

    /**
     * The first number of a property, e.g. 18 for "18px"; 0 when not declared.
     */
    public int getInt(String property) {
        return StringUtils.getFirstNumber(getString(property));
    }

    public boolean hasProperty(String property) {
        return getString(property) != null;
    }

    /**
     * The rule as CSS, on one line, with colour names of the themes given their colour in the
     * theme: "selector { property: value; ... }".
     */
    public String getCss(ColorThemes colors, String theme, StyleMode mode, StringBuilder composer) {
        // Clears the reused builder first, so text from an earlier call never leads the result.
        composer.setLength(0);
        composer.append(selector).append(" {");
        // Declarations are split on ';'. A part with no colon, or with the colon first, is
        // dropped, as is the empty text after the last ';'.
        for (String declaration : rule.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                // Only values go through the theme colours; property names are only trimmed.
                composer.append(' ').append(declaration.substring(0, colon).trim()).append(": ")
                    .append(colors.resolve(declaration.substring(colon + 1).trim(), theme)).append(';');
            }
        }
        composer.append(" }");
        return composer.toString();
    }
}
