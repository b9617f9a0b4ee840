/*
 * Splits a verse text into two forms at a '|' separator.
 */
package org.renvaren.app.lib.common.model;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtils;

public class VerseText {
    private String first;
    private String second;

    public VerseText(String text) {
        // Text without '|', or text that starts with it, is kept whole and untrimmed in both
        // fields. "a | b" gives "a" and "b", and when only one part comes back the second field
        // stays null. A null text throws NullPointerException.
        if (text.contains("|") && !text.startsWith("|")) {
            List<String> parts = StringUtils.split(text, '|');
            this.first = parts.get(0).trim();
            if (parts.size() > 1) {
                this.second = parts.get(1).trim();
            }
        } else {
            this.first = text;
            this.second = text;
        }
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
