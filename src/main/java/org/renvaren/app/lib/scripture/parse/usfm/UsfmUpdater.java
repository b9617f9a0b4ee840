package org.renvaren.app.lib.scripture.parse.usfm;

import java.util.List;

import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Note;
import org.renvaren.app.lib.model.NoteList;

/**
 * Puts the lines of the USFM editor ("\key source text", one marker a line, though a line may
 * hold several) back into a book, and writes a book out as USFM.
 */
public class UsfmUpdater {
    private UsfmConfig config;
    private UsfmParser parser;

    public UsfmUpdater(UsfmConfig config) {
        this.config = config;
        this.parser = new UsfmParser(config);
    }

    /**
     * The chapter's markers become those of the lines. Header and title markers among them (the
     * editor shows them above the first chapter of a book without a title page) replace the
     * book's.
     */
    public void updateChapter(List<String> lines, Book book, Chapter chapter) {
        // Header and title markers replace the book's only when the lines hold some, so a chapter
        // edited without them leaves them as they were. The chapter's markers are always replaced,
        // and empty lines leave the chapter with none.
        NoteList header = new NoteList();
        NoteList title = new NoteList();
        NoteList markers = new NoteList();
        parse(lines, header, title, markers);
        if (!header.isEmpty()) {
            replace(book.getHeaderMarkers(), header);
        }
        if (!title.isEmpty()) {
            replace(book.getTitleMarkers(), title);
        }
        replace(chapter.getMarkers(), markers);
    }

    /**
     * The lines of the title page: the book's header and title markers, and the title chapter's
     * markers, become those of the lines.
     */
    public void updateBook(List<String> lines, Book book) {
        NoteList header = new NoteList();
        NoteList title = new NoteList();
        NoteList markers = new NoteList();
        parse(lines, header, title, markers);
        // Unlike updateChapter, this always replaces, so lines without header or title markers
        // clear them.
        replace(book.getHeaderMarkers(), header);
        replace(book.getTitleMarkers(), title);
        replace(book.getTitleChapter().getMarkers(), markers);
    }

    /**
     * The book as USFM text, one marker a line: header, title, the title chapter's markers, then
     * the chapters (the introduction first).
     */
    public String toUsfm(Book book) {
        StringBuilder bldr = new StringBuilder();
        append(book.getHeaderMarkers(), bldr);
        append(book.getTitleMarkers(), bldr);
        append(book.getTitleChapter().getMarkers(), bldr);
        for (Chapter chapter : book.getChapters()) {
            append(chapter.getMarkers(), bldr);
        }
        return bldr.toString();
    }

    /**
     * Parses the lines and sorts their markers into header, title and other markers.
     */
    private void parse(List<String> lines, List<Note> header, List<Note> title, List<Note> markers) {
        StringBuilder bldr = new StringBuilder();
        for (String line : lines) {
            // The lines are joined and parsed as one text, so a line may hold several markers and
            // a marker's text may go on to the next line.
            bldr.append(line).append('\n');
        }
        for (Note note : parser.parseMarkers(bldr.toString())) {
            if (config.isHeaderMarker(note.getKey())) {
                header.add(note);
            } else if (config.isTitleMarker(note.getKey())) {
                title.add(note);
            } else {
                markers.add(note);
            }
        }
    }

    private void replace(List<Note> list, List<Note> notes) {
        // The book's own list is cleared and refilled, so anything holding that list sees the new
        // markers.
        list.clear();
        list.addAll(notes);
    }

    private void append(List<Note> notes, StringBuilder bldr) {
        for (Note note : notes) {
            bldr.append('\\').append(note.getKey());
            // An empty source or text is left out. Note("v", "1", "In the") writes "\v 1 In the",
            // and Note("p", "", "") writes "\p".
            if (!note.getSource().isEmpty()) {
                bldr.append(' ').append(note.getSource());
            }
            if (!note.getText().isEmpty()) {
                bldr.append(' ').append(note.getText());
            }
            bldr.append('\n');
        }
    }
}
