/*
 * A list of key/value string entries, looked up by exact, case-sensitive key, with the first match
 * winning. putEntry updates an existing entry or appends a new one, while addEntry always appends,
 * so keys stay unique only if callers write through putEntry. equals and hashCode compare tables
 * as unordered sets of pairs.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtils;

/// Contains the strings for a particular language
public class StringTable extends ArrayList<StringEntry> {
    public static String DEFAULT_NAME = "default";

    public StringTable() {

    }

    /**
     * Skips empty values and returns the first non-empty one, or "" when the table is empty or has
     * none; getFirstValue, by contrast, returns entry 0's value even when it is empty.
     */
    public String getFirstNonEmpty() {
        String value = "";
        for (StringEntry entry: this) {
            if (StringUtils.isNotEmpty(entry.getValue())) {
                value = entry.getValue();
                break;
            }
        }

        return value;
    }

    public String getValue(String key) {
        String value = null;
        StringEntry entry = findEntry(key);
        if (entry != null) {
            value = entry.getValue();
        }

        return value;
    }

    public StringEntry addEntry(String key, String value) {
        StringEntry entry = new StringEntry(key, value);
        add(entry);

        return entry;
    }

    public String getFirstValue() {
        String value = "";
        if (size() > 0) {
            value = get(0).getValue();
        }

        return value;
    }

    public StringEntry findEntry(String key) {
        StringEntry found = null;

        for (StringEntry entry: this) {
            if (entry.getKey().equals(key)) {
                found = entry;
                break;
            }
        }

        return found;
    }

    public StringEntry putEntry(String key, String value) {
        StringEntry entry = findEntry(key);
        if (entry == null) {
            entry = addEntry(key, value);
        } else {
            entry.setValue(value);
        }

        return entry;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = false;

        if (other instanceof StringTable) {
            StringTable ostrings = (StringTable)other;
            equal = (ostrings.size() == size());
            if (equal) {
                for (StringEntry entry: this) {
                    StringEntry oentry = ostrings.findEntry(entry.getKey());
                    // Putting equal last keeps a single mismatch in force for the rest of the
                    // loop. With equal sizes, a key missing from the other table also fails the
                    // check, so [a=1,b=2] equals [b=2,a=1] but not [a=1,c=2].
                    equal = (oentry != null) && entry.getValue().equals(oentry.getValue()) && equal;
                }
            }
        }

        return equal;
    }

    /**
     * Order does not matter, as in equals.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (StringEntry entry: this) {
            // Each pair adds its key hash XOR its value hash; the int sum may wrap on overflow and
            // still matches for equal tables.
            hash += entry.getKey().hashCode() ^ entry.getValue().hashCode();
        }
        return hash;
    }
}
