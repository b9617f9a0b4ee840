package org.renvaren.app.lib.scripture.contents;

/**
 * The contents of a project: its screens, the first of which opens the contents.
 */
public class Contents {
    private ContentsScreenList screens = new ContentsScreenList();

    public ContentsScreenList getScreens() {
        return screens;
    }

    /**
     * The id of the first screen, or null when there are none.
     */
    public String getFirstScreenId() {
        // Index 0 opens first, so inserting a screen in front changes the opening screen.
        return screens.isEmpty() ? null : screens.get(0).getId();
    }
}
