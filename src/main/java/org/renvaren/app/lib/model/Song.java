package org.renvaren.app.lib.model;

/**
 * A song of a songs book: the number of its chapter and its title.
 */
public class Song {
    /**
     * The chapter number in its book, not the position in a SongList.
     */
    private int number;
    private String title;

    public Song(int number, String title) {
        this.number = number;
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }
}
