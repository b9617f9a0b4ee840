package org.renvaren.app.lib.model;

/**
 * What a timing line refers to: nothing, a heading, a whole verse or part of a verse.
 */
public enum ReferenceLevel {
    /**
     * VerseReference starts at NONE until setLevel is called.
     */
    NONE,
    HEADING_LEVEL,
    VERSE_LEVEL,
    PHRASE_LEVEL
}
