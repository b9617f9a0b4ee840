package org.renvaren.app.lib.common.model;

/**
 * Where an illustration is found: its path in the assets.
 */
public class Locator {
    /**
     * The path is kept as given and is not checked against the assets.
     */
    private String path;

    public Locator(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
