/*
 * Holds descriptive text fields that all start empty; every setter here turns null into "", so
 * none of these fields ever holds null.
 */
package org.renvaren.app.lib.common.model;

public class MetaInfo {
    private String title = "";
    private String subtitle = "";
    private String copyright = "";
    private String publisher = "";
    private String version = "";
    private String notes = "";

    public MetaInfo() {
    }

    public void setTitle(String title) {
        this.title = (title == null ? "" : title);
    }

    public void setCopyright(String copyright) {
        this.copyright = (copyright == null ? "" : copyright);
    }

    public void setPublisher(String publisher) {
        this.publisher = (publisher == null ? "" : publisher);
    }

    public void setNotes(String notes) {
        this.notes = (notes == null ? "" : notes);
    }
}
