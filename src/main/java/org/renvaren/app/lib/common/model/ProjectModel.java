package org.renvaren.app.lib.common.model;

import java.util.List;

/**
 * A project seen as a source of books.
 */
public interface ProjectModel extends NotifySettings {
    boolean hasBooks();

    /**
     * The wildcard lets implementations return lists of Book subclasses.
     */
    List<? extends Book> getBooks();
}
