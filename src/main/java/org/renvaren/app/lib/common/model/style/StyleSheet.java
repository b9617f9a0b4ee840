package org.renvaren.app.lib.common.model.style;

import java.util.ArrayList;
import java.util.EnumSet;

import org.renvaren.app.lib.scripture.styles.features.TextFeature;

/**
 * Styles in the order they are added; a category is a heading that groups the styles after it.
 */
public class StyleSheet extends ArrayList<Style> {
    private String category = "";

    public StyleSheet() {
    }

    public Style addStyle(String selector, String name, String rule, String category) {
        Style style = new Style(selector, name, rule);
        // An empty category takes the one last set with addCategory, which is "" before any call.
        style.setCategory(category.isEmpty() ? this.category : category);
        add(style);
        return style;
    }

    public void addCategory(String name) {
        category = name;
    }

    /**
     * The style with the name, or null.
     */
    public Style getStyle(String name) {
        // A linear scan in the order the styles were added; with duplicate names the first wins.
        for (Style style : this) {
            if (style.getName().equals(name)) {
                return style;
            }
        }
        return null;
    }

    /**
     * What the text of a USFM marker is: a verse number (\v), a heading (\s, \ms, \mr, \r, \d) or
     * a comment (\rem).
     */
    public EnumSet<TextFeature> getFeatures(String marker) {
        // Never null: a marker that matches no feature gives an empty set.
        EnumSet<TextFeature> features = EnumSet.noneOf(TextFeature.class);
        if (marker.equals("v")) {
            features.add(TextFeature.VERSE_NUMBER);
        } else if (marker.matches("s\\d?|ms\\d?|mr|r|d")) {
            features.add(TextFeature.SECTION_HEADING);
        } else if (marker.equals("rem")) {
            features.add(TextFeature.COMMENT);
        }
        return features;
    }
}
