/*
 * Pairs a language code with its own string table; putString writes through StringTable.putEntry,
 * so a repeated key replaces the earlier value.
 */
package org.renvaren.app.lib.common.model;

public class LocaleBundle {
    private String code;
    private StringTable strings;

    public LocaleBundle(String code) {
        this.code = code;
        strings = new StringTable();
    }

    public String getCode() {
        return code;
    }

    public StringEntry putString(String key, String value) {
        return strings.putEntry(key, value);
    }

    public StringTable getStrings() {
        return strings;
    }
}
