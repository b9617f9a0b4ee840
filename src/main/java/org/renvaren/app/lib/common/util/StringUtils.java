package org.renvaren.app.lib.common.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isInteger(String s) {
        return isNotEmpty(s) && s.matches("-?[0-9]+");
    }

    /**
     * Returns 0 for anything that is not a whole number.
     */
    public static int toInt(String s) {
        return isInteger(s) ? Integer.parseInt(s) : 0;
    }

    /**
     * Canonical Unicode composition (NFC), so the same text always compares equal.
     */
    public static String normalize(String s) {
        return s != null ? Normalizer.normalize(s, Normalizer.Form.NFC) : null;
    }

    /**
     * Replaces digits of any script (e.g. Arabic-Indic) by ASCII digits.
     */
    public static String normalizeDigits(String s) {
        StringBuilder bldr = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int digit = Character.digit(ch, 10);
            bldr.append(digit >= 0 && !(ch >= '0' && ch <= '9') ? (char) ('0' + digit) : ch);
        }
        return bldr.toString();
    }

    /**
     * Folds each run of white space into one space.
     */
    public static String simplify(String s) {
        return s.replaceAll("\\s+", " ");
    }

    public static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, pos));
            start = pos + 1;
        }
        parts.add(s.substring(start));
        return parts;
    }

    /**
     * The numbers in a list separated by commas or spaces, e.g. "255, 0, 0, 0.5"; a part that is
     * not a number ends the list there.
     */
    public static List<Float> toFloatList(String s) {
        List<Float> values = new ArrayList<Float>();
        if (isNotBlank(s)) {
            for (String part : s.trim().split("[,\\s]+")) {
                try {
                    values.add(Float.valueOf(part));
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        return values;
    }

    /**
     * The file name after the last slash of a path or URL.
     */
    public static String getFileName(String path) {
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * The file name without its extension.
     */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
