package org.renvaren.app.lib.model;

/**
 * How a book's pages are shown: as text, or as a story of pictures.
 */
public enum PageKind {
    /**
     * Declaration order sets the ordinals and the order of values().
     */
    TEXT,
    PICTURE_STORY
}
