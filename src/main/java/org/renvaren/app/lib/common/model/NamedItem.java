/*
 * A name and a text value, built empty and filled through the setters; both stay null until set.
 */
package org.renvaren.app.lib.common.model;

public class NamedItem {
    private String name;
    private String value;

    public NamedItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
