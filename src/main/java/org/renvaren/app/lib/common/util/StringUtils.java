package org.renvaren.app.lib.common.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isInteger(String s) {
        // An optional minus and then ASCII digits only, so "+5", " 5" and "1.0" are not integers.
        return isNotEmpty(s) && s.matches("-?[0-9]+");
    }

    /**
     * Returns 0 for anything that is not a whole number.
     */
    public static int toInt(String s) {
        // A valid integer beyond int range still throws NumberFormatException from
        // Integer.parseInt.
        return isInteger(s) ? Integer.parseInt(s) : 0;
    }

    /**
     * Canonical Unicode composition (NFC), so the same text always compares equal.
     */
    public static String normalize(String s) {
        // Null gives null rather than throwing.
        return s != null ? Normalizer.normalize(s, Normalizer.Form.NFC) : null;
    }

    /**
     * Replaces digits of any script (e.g. Arabic-Indic) by ASCII digits.
     */
    public static String normalizeDigits(String s) {
        StringBuilder bldr = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Character.digit gives 0 to 9 for a decimal digit of any script and -1 for anything
            // else. ASCII digits are kept as they are.
            int digit = Character.digit(ch, 10);
            bldr.append(digit >= 0 && !(ch >= '0' && ch <= '9') ? (char) ('0' + digit) : ch);
        }
        return bldr.toString();
    }

    /**
     * Folds each run of white space into one space.
     */
    public static String simplify(String s) {
        // Leading and trailing runs stay, each as one space: "  a\n b " gives " a b ".
        return s.replaceAll("\\s+", " ");
    }

    public static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        // Every separator makes a part, so empty parts are kept. "a,,b" gives ["a", "", "b"], "a,"
        // gives ["a", ""] and "" gives [""].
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
            // "255, 0, 0, 0.5" gives [255.0, 0.0, 0.0, 0.5], and "1, x, 2" gives [1.0]. Null or
            // blank text gives an empty list.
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
        // Both slash kinds count. With no slash the index is -1, so the whole path is the name.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * The file name without its extension.
     */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0, so a name whose only dot comes first, such as ".hidden", is kept whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // ".hidden" gives "hidden" and "a." gives "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    /**
     * The n-th run of digits in the text (0 for the first), or 0 when there is none; e.g. the
     * numbers of "G-1-12" are 1 and 12, and "12px" gives 12.
     */
    private static int getNumber(CharSequence s, int n) {
        if (s != null) {
            int i = 0;
            int len = s.length();
            while (i < len) {
                // Skips everything that is not a digit, minus signs included, so "-3" gives 3.
                while (i < len && !Character.isDigit(s.charAt(i))) {
                    i++;
                }
                int start = i;
                while (i < len && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                if (i > start) {
                    if (n == 0) {
                        // A run too long for an int throws NumberFormatException.
                        return Integer.parseInt(normalizeDigits(s.subSequence(start, i).toString()));
                    }
                    // Counts down one run at a time. For "G-1-12" with n = 1 the run "1" is passed
                    // over and 12 is returned.
                    n--;
                }
            }
        }
        return 0;
    }

    /**
     * The first number in the text: "G-1-12" gives 1, "245.5" gives 245, "abc" gives 0.
     */
    public static int parseInt(CharSequence s) {
        return getNumber(s, 0);
    }

    /**
     * The second number in the text: "G-1-12" gives 12.
     */
    public static int parseSecondInt(CharSequence s) {
        return getNumber(s, 1);
    }

    public static int getFirstNumber(String s) {
        return getNumber(s, 0);
    }

    public static int getSecondNumber(String s) {
        return getNumber(s, 1);
    }

    /**
     * A whole number at the start of the text ("12", "12dp", " -3"), or 0 when there is none.
     */
    public static int parseInteger(String s) {
        if (isBlank(s)) {
            return 0;
        }
        String t = s.trim();
        // One leading minus is allowed. "-" alone or "-x" gives 0, and so do non-ASCII digits,
        // because isInteger accepts ASCII only.
        int i = t.startsWith("-") ? 1 : 0;
        while (i < t.length() && Character.isDigit(t.charAt(i))) {
            i++;
        }
        return isInteger(t.substring(0, i)) ? Integer.parseInt(t.substring(0, i)) : 0;
    }

    /**
     * The number a text holds, e.g. a cell tag "12"; 0 when it holds none.
     */
    public static int parseNumber(String s) {
        return getNumber(s, 0);
    }

    /**
     * The end of a verse range: "5-7" gives 7, "5" gives 5.
     */
    public static int parseRangeEnd(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        // The last dash splits the range. dash > 0, so a leading dash is not a separator, and "5-"
        // gives 0.
        int dash = s.lastIndexOf('-');
        return getNumber(dash > 0 ? s.substring(dash + 1) : s, 0);
    }

    /**
     * True when an element id of a chapter page is a verse id: it starts with the verse number,
     * as in "3", "3a", "3-4" or "3+1" ("s1", "title" are not).
     */
    public static boolean isVerseId(String id) {
        // Character.isDigit also accepts the digits of other scripts.
        return isNotEmpty(id) && Character.isDigit(id.charAt(0));
    }

    /**
     * The verse number that an element id starts with: "3+1", "3a" and "3-4" give "3".
     */
    public static String getVerseId(CharSequence id) {
        int i = 0;
        // An id that does not start with a digit gives "".
        while (i < id.length() && Character.isDigit(id.charAt(i))) {
            i++;
        }
        return id.subSequence(0, i).toString();
    }

    /**
     * Splits a code into groups of the given size separated by spaces: ("A1B2C3", 2) gives
     * "A1 B2 C3".
     */
    public static String formatInGroups(String s, int size) {
        StringBuilder bldr = new StringBuilder();
        // size must be positive; with 0 the index never advances. The last group may be shorter:
        // ("ABCDE", 2) gives "AB CD E".
        for (int i = 0; i < s.length(); i += size) {
            if (i > 0) {
                bldr.append(' ');
            }
            bldr.append(s, i, Math.min(i + size, s.length()));
        }
        return bldr.toString();
    }

    public static String[] splitLines(String s) {
        // Limit -1 keeps trailing empty lines: "a\r\nb\n" gives ["a", "b", ""].
        return s.split("\\r?\\n", -1);
    }

    /**
     * Pads the text on the right with zeros to at least the given length.
     */
    public static String adjustLength(String s, int length) {
        StringBuilder bldr = new StringBuilder(s);
        // Never shortens: a longer text comes back as it is.
        while (bldr.length() < length) {
            bldr.append('0');
        }
        return bldr.toString();
    }

    /**
     * Turns each escape backslash-u-XXXX of a configured text (e.g. a search symbol) into its
     * character.
     */
    public static String unescapeText(String s) {
        if (s == null) {
            return null;
        }
        // Exactly four hex digits in either case. A shorter escape is left as written.
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement makes a resulting '$' or '\' literal in appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
