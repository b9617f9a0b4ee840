/*
 * Holds two strings that start empty; the setters store "" for null, so neither field is ever
 * null.
 */
package org.renvaren.app.lib.common.model;

public class OptionalText {
    private String first = "";
    private String second = "";

    public OptionalText() {
    }

    public void setFirst(String first) {
        this.first = (first == null ? "" : first);
    }

    public void setSecond(String second) {
        this.second = (second == null ? "" : second);
    }
}
