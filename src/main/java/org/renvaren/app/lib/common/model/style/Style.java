package org.renvaren.app.lib.common.model.style;

/**
 * A CSS rule: its selector, display name and declarations.
 */
public class Style {
    private String selector;
    private String name;
    private String rule;
    private String category;
    private boolean builtIn;

    public Style(String selector, String name, String rule) {
        this.selector = selector;
        this.name = name;
        this.rule = rule;
    }

    public String getSelector() {
        return selector;
    }

    public String getName() {
        return name;
    }

    public String getRule() {
        return rule;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
