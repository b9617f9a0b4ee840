/*
 * Configuration for a service entry; a new instance is in MANUAL mode with an empty path and an
 * empty item list.
 */
package org.renvaren.app.lib.common.model;

public class ServiceConfig {
    private String name = null;
    private String title = null;
    private ActivationMode mode = ActivationMode.MANUAL;
    private String path = "";
    private ObjectList items = new ObjectList();

    public ServiceConfig() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMode(ActivationMode mode) {
        this.mode = mode;
    }
}
