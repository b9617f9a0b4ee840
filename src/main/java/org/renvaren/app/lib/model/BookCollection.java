package org.renvaren.app.lib.model;

import java.util.List;

import org.renvaren.app.lib.common.model.DisplaySettings;
import org.renvaren.app.lib.scripture.model.Language;

/**
 * A collection of books (e.g. one translation): its id, name and title, language, features and
 * books.
 */
public class BookCollection {
    private String id;
    private String name;
    private String title;
    private boolean reversed;
    private Language language;
    private DisplaySettings features = new DisplaySettings();

    public BookCollection(String id, Language language) {
        this.id = id;
        // language must not be null: isRightToLeft, getBooks and getBook read it.
        this.language = language;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * True when the pages of a book go from the last chapter to the first.
     */
    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public Language getLanguage() {
        return language;
    }

    public boolean isRightToLeft() {
        return language.isRightToLeft();
    }

    public DisplaySettings getFeatures() {
        return features;
    }

    public List<Book> getBooks() {
        return language.getBooks();
    }

    /**
     * The book with the id, or null.
     */
    public Book getBook(String id) {
        // The first book with an equal id wins. A null id gives null, as long as each book has an
        // id.
        for (Book book : getBooks()) {
            if (book.getId().equals(id)) {
                return book;
            }
        }
        return null;
    }
}
