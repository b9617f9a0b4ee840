/*
 * Kinds of text feature: verse numbers, section headings and comments.
 */
package org.renvaren.app.lib.scripture.styles.features;

public enum TextFeature {
    VERSE_NUMBER, SECTION_HEADING, COMMENT;
}
