package org.renvaren.app.lib.common.model;

/**
 * A book of a project, known by its id.
 */
public class Book {
    /**
     * Null until setId is called.
     */
    private String id;

    public Book() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
