/*
 * Three layouts a scripture view can take, as enum constants.
 */
package org.renvaren.app.lib.scripture.view;

public enum LayoutMode {
    SINGLE_PANE, TWO_PANE, VERSE_BY_VERSE;
}
