package org.renvaren.app.lib.scripture.contents;

/**
 * An item of a contents screen: its title and what it opens, a screen id or a reference such as
 * "JHN 3:16".
 */
public class ContentLink {
    private String title;
    private ContentLinkType linkType;
    /**
     * A screen id for LINK_TO_SCREEN, or a reference like "JHN 3:16" for LINK_TO_REFERENCE.
     */
    private String linkTarget;

    /**
     * Nothing checks that the type matches the target.
     */
    public ContentLink(String title, ContentLinkType linkType, String linkTarget) {
        this.title = title;
        this.linkType = linkType;
        this.linkTarget = linkTarget;
    }

    public String getTitle() {
        return title;
    }

    public ContentLinkType getLinkType() {
        return linkType;
    }

    public String getLinkTarget() {
        return linkTarget;
    }
}
