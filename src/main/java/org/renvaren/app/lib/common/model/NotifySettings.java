package org.renvaren.app.lib.common.model;

/**
 * Settings that say whether notifications are sent.
 */
public interface NotifySettings {
    /**
     * ProjectModel extends this, so every project model answers it.
     */
    boolean isEnabled();
}
