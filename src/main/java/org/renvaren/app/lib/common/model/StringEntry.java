/*
 * A text key paired with a value; the key is fixed at construction, and only the value can be
 * replaced later.
 */
package org.renvaren.app.lib.common.model;

public class StringEntry {
    private String key;
    private String value;

    public StringEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
