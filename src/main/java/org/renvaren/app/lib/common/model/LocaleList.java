/*
 * Keeps language bundles in list order and resolves strings by language code, comparing codes
 * case-insensitively and stopping at the first match. translate tries the given language first and
 * then the default language, which starts as "en". findOrAddLanguage appends an empty bundle when
 * no code matches, so a lookup through it can grow the list.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

public class LocaleList extends ArrayList<LocaleBundle> {
    private String defaultLanguage = "en";
    private LocaleBundle fallback;

    public LocaleList() {
        fallback = new LocaleBundle("");
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getString(String code, String key) {
        String value = null;
        StringTable strings = findStrings(code);
        if (strings != null) {
            value = strings.getValue(key);
        }

        return value;
    }

    /**
     * Appends without checking for an existing code; when a code is duplicated, the earlier bundle
     * shadows the later one, because every lookup takes the first match.
     */
    public LocaleBundle addLanguage(String code) {
        LocaleBundle lang = new LocaleBundle(code);
        add(lang);

        return lang;
    }

    public StringTable findStrings(String code) {
        StringTable strings = null;
        for (LocaleBundle bundle: this) {
            if (bundle.getCode().equalsIgnoreCase(code)) {
                strings = bundle.getStrings();
                break;
            }
        }

        return strings;
    }

    /**
     * The string in the language, else in the default language; null when neither has it.
     */
    public String translate(String key, String code) {
        String value = getString(code, key);
        if (value == null) {
            value = getDefaultString(key);
        }

        return value;
    }

    public String getDefaultString(String key) {
        return getString(getDefaultLanguage(), key);
    }

    public String getFirstValue(String key) {
        String value = null;
        // The argument is used as a language code here: the matching bundle's table is found, and
        // its first entry's value is returned. The result is "" for an empty table and null when
        // no bundle matches.
        StringTable strings = findStrings(key);
        if (strings != null) {
            value = strings.getFirstValue();
        }

        return value;
    }

    public LocaleBundle findOrAddLanguage(String code) {
        LocaleBundle bundle = null;
        for (LocaleBundle item: this) {
            if (item.getCode().equalsIgnoreCase(code)) {
                bundle = item;
                break;
            }
        }

        if (bundle == null) {
            bundle = addLanguage(code);
        }

        return bundle;
    }

    public void setDefaultLanguage(String code) {
        defaultLanguage = code;
    }
}
