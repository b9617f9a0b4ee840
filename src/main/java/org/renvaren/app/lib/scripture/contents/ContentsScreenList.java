package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;

/**
 * The contents screens of a project, the first one first.
 */
public class ContentsScreenList extends ArrayList<ContentsScreen> {
    /**
     * The screen with the id, or null.
     */
    public ContentsScreen getScreen(String id) {
        for (ContentsScreen screen : this) {
            // The first screen with the id wins; a null id matches none.
            if (screen.getId().equals(id)) {
                return screen;
            }
        }
        return null;
    }
}
