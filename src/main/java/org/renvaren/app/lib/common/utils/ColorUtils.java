/*
 * Turns a CSS colour string into the JavaScript array literal of its red, green and blue channels,
 * by parsing hex digits or reading the numbers with StringUtils.toFloatList.
 */
package org.renvaren.app.lib.common.utils;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtils;

public class ColorUtils {

    /**
     * A CSS colour ("#RGB", "#RRGGBB", "#AARRGGBB" or "rgb(r, g, b)") as the JavaScript array
     * [r, g, b] that the page's fade function blends; "null" for anything else.
     */
    public static String toJsColor(String color) {
        int r, g, b;
        String c = color != null ? color.trim() : "";
        if (c.startsWith("#")) {
            String hex = c.substring(1);
            if (hex.length() == 3) {
                // Three-digit shorthand doubles each digit, so "#f80" becomes "ff8800".
                hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
            } else if (hex.length() == 8) {
                // Drops the leading alpha pair, so "#80ff0000" gives [255, 0, 0].
                hex = hex.substring(2);
            }
            // Bad lengths or non-hex digits end here, e.g. "#12345".
            if (!hex.matches("[0-9a-fA-F]{6}")) {
                return "null";
            }
            r = Integer.parseInt(hex.substring(0, 2), 16);
            g = Integer.parseInt(hex.substring(2, 4), 16);
            b = Integer.parseInt(hex.substring(4, 6), 16);
        } else if (c.startsWith("rgb")) {
            // Keeps the text after the parenthesis, so "rgba(255, 0, 0, 0.5)" gives four values
            // and only the first three are used.
            List<Float> values = StringUtils.toFloatList(c.substring(c.indexOf('(') + 1).replace(")", ""));
            if (values.size() < 3) {
                return "null";
            }
            // intValue truncates, so 127.9 becomes 127.
            r = values.get(0).intValue();
            g = values.get(1).intValue();
            b = values.get(2).intValue();
        } else {
            return "null";
        }
        return "[" + r + ", " + g + ", " + b + "]";
    }
}
