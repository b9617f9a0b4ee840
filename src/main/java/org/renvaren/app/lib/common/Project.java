package org.renvaren.app.lib.common;

import org.renvaren.app.lib.scripture.config.ReaderConfig;

/**
 * A project of an app: its config, which is also its settings.
 */
public abstract class Project extends BaseProject {
    protected ReaderConfig config = new ReaderConfig();

    public ReaderConfig getConfig() {
        return config;
    }

    /**
     * The same object as getConfig(), seen as its settings.
     */
    public ProjectSettings getSettings() {
        return config;
    }
}
