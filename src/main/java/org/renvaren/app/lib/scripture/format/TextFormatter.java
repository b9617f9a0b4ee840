package org.renvaren.app.lib.scripture.format;

import org.renvaren.app.lib.common.types.TargetType;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Range;

/**
 * Formats a reference for showing to the reader.
 */
public class TextFormatter {
    private Project project;
    private TargetType target;

    public TextFormatter(Project project, TargetType target) {
        this.project = project;
        this.target = target;
    }

    /**
     * A reference "JHN.3.16" (book id, chapter, verses) as "John 3:16", with the book's name in the
     * default collection; a reference to no book of it is returned as it is.
     */
    public String format(String reference) {
        if (StringUtils.isEmpty(reference)) {
            return reference;
        }
        Range range = new Range(reference);
        Book book = project.getDefaultCollection().getBook(range.getName());
        if (book == null) {
            return reference;
        }
        String text = book.getName();
        // The chapter is added only when start is above 0, and the verses only after it. A range
        // whose start is 0 therefore shows the book's name alone, even if it names verses.
        if (range.getStart() > 0) {
            text += " " + range.getStart();
            if (range.hasFirst()) {
                text += ":" + range.formatNumbers();
            }
        }
        return text;
    }
}
