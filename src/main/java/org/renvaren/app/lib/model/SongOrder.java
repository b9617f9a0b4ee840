package org.renvaren.app.lib.model;

/**
 * How a song list is ordered: as in the book, or by title.
 */
public enum SongOrder {
    BOOK_ORDER("book"),
    /**
     * The ids are what fromId matches, so changing one changes which stored ids are recognised.
     */
    BY_SONG_TITLE("title");

    private String id;

    SongOrder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The order with the id; book order for any other id.
     */
    public static SongOrder fromId(String id) {
        for (SongOrder order : values()) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        // Null or unknown ids fall back to book order; no constant's id is null.
        return BOOK_ORDER;
    }
}
