/*
 * Layouts: a single pane, two panes, or verse by verse.
 */
package org.renvaren.app.lib.layout;

public enum LayoutType {
    SINGLE_PANE, TWO_PANE, VERSE_BY_VERSE;
}
