package org.renvaren.app.lib.common.util;

public class NumberUtils {

    /**
     * The leading whole number of the text, so "12a" gives 12; 0 when it starts with no digit.
     */
    public static int parseInt(String s) {
        // trim skips leading white space, and a minus sign gives 0. Digits of any script count.
        int value = 0;
        String text = s.trim();
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            value = value * 10 + Character.digit(text.charAt(i), 10);
        }
        return value;
    }
}
