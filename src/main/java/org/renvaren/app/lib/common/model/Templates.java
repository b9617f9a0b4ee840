package org.renvaren.app.lib.common.model;

/**
 * The app's device templates.
 */
public class Templates {
    public Templates() {
    }
}
