package org.renvaren.app.lib.common.model.style;

import java.util.ArrayList;

/**
 * Styles in the order they are added; a category is a heading that groups the styles after it.
 */
public class StyleSheet extends ArrayList<Style> {
    private String category = "";

    public StyleSheet() {
    }

    public Style addStyle(String selector, String name, String rule, String category) {
        Style style = new Style(selector, name, rule);
        style.setCategory(category.isEmpty() ? this.category : category);
        add(style);
        return style;
    }

    public void addCategory(String name) {
        category = name;
    }
}
