package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.model.ProjectModel;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.app.lib.common.sections.Section;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.config.LayoutReference;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.scripture.contents.Contents;
import org.renvaren.app.lib.scripture.model.Language;

/**
 * A scripture project: its collections of books (the first is the main one), the book, chapter
 * and verse being read, the contents screens, the search and the reader's state.
 */
public class Project extends org.renvaren.app.lib.common.Project implements ProjectModel {
    /**
     * Order matters: index 0 is the main collection and index 1 the secondary one. Most book and
     * language methods call getMainCollection() directly, so they need at least one collection.
     */
    private List<BookCollection> collections = new ArrayList<BookCollection>();
    private Contents contents = new Contents();
    private ProjectState state = new ProjectState();
    private String songBookId;
    private Book currentBook;
    private Chapter currentChapter;
    private String currentVerseId;
    private boolean editMode;
    private SearchOptions searchOptions;
    private List<RangeText> searchResults = new ArrayList<RangeText>();

    // Collections

    public List<BookCollection> getCollections() {
        return collections;
    }

    /**
     * The collection with the id, or null.
     */
    public BookCollection getCollection(String id) {
        for (BookCollection collection : collections) {
            // The first collection with the id wins when ids repeat; a null id matches none.
            if (collection.getId().equals(id)) {
                return collection;
            }
        }
        return null;
    }

    public BookCollection getCollectionById(String id) {
        return getCollection(id);
    }

    /**
     * The collection with the name, or null.
     */
    public BookCollection getCollectionByName(String name) {
        // The first collection with the name wins when names repeat.
        for (BookCollection collection : collections) {
            if (collection.getName().equals(name)) {
                return collection;
            }
        }
        return null;
    }

    public BookCollection getMainCollection() {
        return collections.isEmpty() ? null : collections.get(0);
    }

    public BookCollection getDefaultCollection() {
        return getMainCollection();
    }

    /**
     * The collection searched and read from: the main collection.
     */
    public BookCollection getBookCollection() {
        return getMainCollection();
    }

    /**
     * The collection whose notes and references the popups show: the main collection.
     */
    public BookCollection getCurrentReference() {
        return getMainCollection();
    }

    /**
     * The collections that links to a glossary entry count by index.
     */
    public List<BookCollection> getReferences() {
        return collections;
    }

    /**
     * The language of the main collection, with its books.
     */
    public Language getLanguage() {
        return getMainCollection().getLanguage();
    }

    /**
     * The ids of the collections the panes of a layout show; the main collection for a pane with
     * none chosen.
     */
    public List<String> getPaneCollectionIds(LayoutType layout) {
        List<String> ids = new ArrayList<String>();
        // References naming a collection not in this project are skipped.
        for (LayoutReference reference : getConfig().getLayoutSettings().getLayoutConfig(layout).getReferences()) {
            if (getCollection(reference.getCollectionId()) != null) {
                ids.add(reference.getCollectionId());
            }
        }
        // A single pane needs one id and every other layout two; missing ones are filled with the
        // main id. For a two-pane layout with one valid reference the result is [that id, main
        // id]. Extra valid references are kept, so the list can be longer than the pane count.
        int panes = (layout == LayoutType.SINGLE_PANE ? 1 : 2);
        while (ids.size() < panes) {
            ids.add(getMainCollection().getId());
        }
        return ids;
    }

    // Books

    @Override
    public boolean hasBooks() {
        return !getBooks().isEmpty();
    }

    @Override
    public List<Book> getBooks() {
        return getMainCollection().getBooks();
    }

    /**
     * The first book of the main collection.
     */
    public Book getDefaultBook() {
        // Throws IndexOutOfBoundsException when the main collection has no books.
        return getBooks().get(0);
    }

    public Book getSongBook() {
        // Null when songBookId was never set or names no book of the main collection.
        return getMainCollection().getBook(songBookId);
    }

    public void setSongBookId(String songBookId) {
        this.songBookId = songBookId;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    // What is being read

    public Book getCurrentBook() {
        // The fallback is not stored; refresh() stores it.
        return currentBook != null ? currentBook : getDefaultBook();
    }

    public void setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * The chapter being read; null for the title page.
     */
    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(Chapter currentChapter) {
        this.currentChapter = currentChapter;
    }

    /**
     * The id of the verse chosen, e.g. "v16"; null for none.
     */
    public String getCurrentVerseId() {
        return currentVerseId;
    }

    public void setCurrentVerseId(String currentVerseId) {
        this.currentVerseId = currentVerseId;
    }

    /**
     * The chapter with the current chapter's number in the current book of the second collection.
     */
    public Chapter getSecondaryChapter() {
        Chapter chapter = null;
        // Null on the title page, with one collection, or when the second collection lacks the
        // current book or a chapter with that number.
        if (collections.size() > 1 && currentChapter != null) {
            Book book = collections.get(1).getBook(getCurrentBook().getId());
            if (book != null) {
                // Chapters are matched by number, not by object.
                chapter = book.getChapter(currentChapter.getNumber());
            }
        }
        return chapter;
    }

    /**
     * The reference being read, e.g. "JHN.3" or "JHN.3.16".
     */
    @Override
    public Section getCurrentSection() {
        String reference = getCurrentBook().getId();
        if (currentChapter != null) {
            reference += "." + currentChapter.getNumber();
            // The verse is added only when isVerseId accepts it. Book "JHN", chapter 3 and verse
            // "v16" give "JHN.3.16"; with no chapter the verse is left out.
            if (StringUtils.isVerseId(currentVerseId)) {
                reference += "." + StringUtils.getFirstNumber(currentVerseId);
            }
        }
        return new Section(reference);
    }

    /**
     * Makes the default book the current one when none is chosen yet.
     */
    @Override
    public void refresh() {
        if (currentBook == null) {
            currentBook = getDefaultBook();
        }
    }

    public ReaderConfig getTextStore() {
        return getConfig();
    }

    @Override
    public ReaderConfig getSettings() {
        return getConfig();
    }

    public ProjectState getState() {
        return state;
    }

    /**
     * True when border illustrations are set for the pages.
     */
    public boolean hasIllustrations(Book book, Chapter chapter) {
        return !state.getIllustrations().isEmpty();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public Contents getContents() {
        return contents;
    }

    // Search

    public SearchOptions getSearchOptions() {
        return searchOptions;
    }

    public void setSearchOptions(SearchOptions searchOptions) {
        this.searchOptions = searchOptions;
    }

    /**
     * The results of the last search, in the order found.
     */
    public List<RangeText> getSearchResults() {
        return searchResults;
    }

    public void clearSearchResults() {
        // Empties the same list getSearchResults() returns, so holders of that list see it empty.
        // The search options are kept.
        searchResults.clear();
    }

    /**
     * True from the start of a search until its options are cleared.
     */
    public boolean isSearchActive() {
        // Clearing the results does not end the search; only setSearchOptions(null) does.
        return searchOptions != null;
    }
}
