/*
 * Names the collection a pane shows; equality and hash go by that id alone.
 */
package org.renvaren.app.lib.config;

/**
 * The collection a pane of a layout shows.
 */
public class LayoutReference {
    private String collectionId;

    public LayoutReference(String collectionId) {
        // The id must not be null, because equals and hashCode call methods on it.
        this.collectionId = collectionId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LayoutReference
            && collectionId.equals(((LayoutReference) other).collectionId);
    }

    @Override
    public int hashCode() {
        return collectionId.hashCode();
    }
}
