/*
 * Holds one contents screen, with its id and title fixed at construction. The links are filled by
 * callers through getLinks, and ContentsFormatter numbers them by position.
 */
package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;
import java.util.List;

/**
 * A contents screen: its id, title and links.
 */
public class ContentsScreen {
    private String id;
    private String title;
    /**
     * The list is returned as it is, so adding to it changes the screen.
     */
    private List<ContentLink> links = new ArrayList<ContentLink>();

    public ContentsScreen(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ContentLink> getLinks() {
        return links;
    }
}
