package org.renvaren.app.lib.timing;

/**
 * A named point: a time, or a position on a page.
 */
public class Timing {
    private String label;
    private int time;

    /**
     * Both fields are set only here and no setters are shown, so a Timing never changes.
     */
    public Timing(String label, int time) {
        this.label = label;
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public int getTime() {
        return time;
    }
}
