package org.renvaren.app.lib.scripture.contents;

/**
 * What a contents link opens: another contents screen, or a reference in the text.
 */
public enum ContentLinkType {
    /**
     * ContentLink stores one of these beside its target, unchecked.
     */
    LINK_TO_SCREEN,
    LINK_TO_REFERENCE
}
