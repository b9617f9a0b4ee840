/*
 * Lists the slide transition effects, each with the lowercase, hyphenated label its getter
 * returns, such as "slide-over" for SLIDE_OVER; the static block indexes every constant by that
 * label at class load.
 */
package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SlideTransition {
    SLIDE("slide"),
    DEPTH("depth"),
    FLOW("flow"),
    SLIDE_OVER("slide-over"),
    ZOOM("zoom"),
    FADE("fade");

    private String label;

    private static final Map<String, SlideTransition> byName = new HashMap<String, SlideTransition>();
    static {
        for (SlideTransition transition : EnumSet.allOf(SlideTransition.class)) {
            byName.put(transition.getLabel(), transition);
        }
    }

    SlideTransition(String label) {
        this.label = label;
    }

    public String getLabel() { return this.label; }
}
