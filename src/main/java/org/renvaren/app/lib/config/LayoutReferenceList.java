package org.renvaren.app.lib.config;

import java.util.ArrayList;

/**
 * The collections of the panes of a layout, first pane first.
 */
public class LayoutReferenceList extends ArrayList<LayoutReference> {
    /**
     * The new pane goes after the panes already added.
     */
    public LayoutReference addReference(String collectionId) {
        LayoutReference reference = new LayoutReference(collectionId);
        add(reference);
        return reference;
    }
}
