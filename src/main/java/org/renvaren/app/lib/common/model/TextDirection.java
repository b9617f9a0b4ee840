/*
 * Maps left-to-right and right-to-left to the codes "LTR" and "RTL"; fromCode never returns null.
 */
package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TextDirection {
    LEFT_TO_RIGHT("LTR"),
    RIGHT_TO_LEFT("RTL");

    private String code;

    private static final Map<String, TextDirection> byCode = new HashMap<String, TextDirection>();
    static {
        for (TextDirection direction : EnumSet.allOf(TextDirection.class)) {
            byCode.put(direction.getCode(), direction);
        }
    }

    TextDirection(String code) {
        this.code = code;
    }

    public static TextDirection fromCode(String code) {
        TextDirection direction = (code != null ? byCode.get(code) : null);
        // An exact miss falls back here: "rtl" in any case gives RIGHT_TO_LEFT, while null, "" or
        // anything else, including lowercase "ltr", gives LEFT_TO_RIGHT.
        if (direction == null) {
            if (code != null && code.equalsIgnoreCase("rtl")) {
                direction = RIGHT_TO_LEFT;
            } else {
                direction = LEFT_TO_RIGHT;
            }
        }
        return direction;
    }

    public String getCode() { return this.code; }
}
