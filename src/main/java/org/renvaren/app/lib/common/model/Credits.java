/*
 * Holds credit strings, each null until it is set; only the publisher has a getter here.
 */
package org.renvaren.app.lib.common.model;

public class Credits {
    private String author = null;
    private String publisher = null;
    private String notes = null;

    public Credits() {
    }

    public String getPublisher() {
        return publisher;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
