package org.renvaren.app.lib.model;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.model.IllustrationPosition;
import org.renvaren.app.lib.common.model.Locator;
import org.renvaren.app.lib.common.model.Orientation;

/**
 * The border illustrations of the pages: one picture for each position and orientation.
 */
public class Illustrations {
    /**
     * Keyed by position name, "/", orientation name; a second put for the same pair replaces the
     * earlier picture.
     */
    private Map<String, Locator> locators = new HashMap<String, Locator>();

    public void putLocator(IllustrationPosition position, Orientation orientation, Locator locator) {
        locators.put(position.name() + "/" + orientation.name(), locator);
    }

    /**
     * The picture for the position and orientation, or null.
     */
    public Locator getLocator(IllustrationPosition position, Orientation orientation) {
        return locators.get(position.name() + "/" + orientation.name());
    }

    public boolean isEmpty() {
        return locators.isEmpty();
    }
}
