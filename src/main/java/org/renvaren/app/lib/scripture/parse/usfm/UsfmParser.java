package org.renvaren.app.lib.scripture.parse.usfm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Note;
import org.renvaren.app.lib.model.NoteList;

/**
 * Reads USFM text into a book: header markers (\id \h \toc1 ...), title markers (\mt1 ...), the
 * introduction (\is \ip ... before the first \c) as the chapter numbered 0, markers before the
 * first \c that are none of these as the title chapter's, then one chapter for each \c. Each
 * paragraph-level marker becomes a Note (key, source, text); character markers, footnotes, cross
 * references and figures stay in the text as USFM writes them.
 */
public class UsfmParser {
    /**
     * A backslash, an optional "+" (a nested character marker), a letter, then letters, digits or
     * hyphens, and an optional closing "*". "\+nd*" gives "+nd*".
     */
    private static final Pattern MARKER = Pattern.compile("\\\\(\\+?[A-Za-z][A-Za-z0-9-]*\\*?)");
    /**
     * Optional white space, then a run of characters that are neither white space nor a backslash.
     */
    private static final Pattern SOURCE = Pattern.compile("\\s*([^\\s\\\\]+)");

    private UsfmConfig config;

    public UsfmParser() {
        this(new UsfmConfig());
    }

    public UsfmParser(UsfmConfig config) {
        this.config = config;
    }

    /**
     * Once the first \c is seen, every later marker goes to the current chapter, header and title
     * markers included. Before it: header markers go to the book's header, title markers to its
     * title, and the first introduction marker opens chapter 0. From then on every other marker
     * goes to chapter 0; before that, it goes to the title chapter.
     */
    public void parse(String usfm, Book book) {
        Chapter chapter = null;
        Chapter before = null;
        for (Note note : parseMarkers(usfm)) {
            String key = note.getKey();
            if (key.equals("c")) {
                int number = StringUtils.toInt(note.getSource());
                // A repeated chapter number reuses the chapter already there, and its markers are
                // appended.
                chapter = book.getChapter(number);
                if (chapter == null) {
                    chapter = book.addChapter(number);
                }
                chapter.getMarkers().add(note);
            } else if (chapter != null) {
                chapter.getMarkers().add(note);
            } else if (config.isHeaderMarker(key)) {
                book.getHeaderMarkers().add(note);
            } else if (config.isTitleMarker(key)) {
                book.getTitleMarkers().add(note);
            } else {
                // before stays set once chapter 0 is opened, so later markers that are not
                // introduction markers also go to chapter 0.
                if (config.isIntroMarker(key) && before == null) {
                    before = book.getChapter(0);
                    if (before == null) {
                        before = book.addChapter(0);
                    }
                }
                (before != null ? before : book.getTitleChapter()).getMarkers().add(note);
            }
        }
    }

    /**
     * The paragraph-level markers of a USFM text in order, e.g. "\p \v 1 In the
     * \w beginning|lemma\w*" gives ("p", "", "") and ("v", "1", "In the \w beginning|lemma\w*").
     * White space is folded; text before the first marker is dropped.
     */
    public NoteList parseMarkers(String usfm) {
        NoteList notes = new NoteList();
        Matcher m = MARKER.matcher(usfm);
        String key = null;
        String source = "";
        String noteEnd = null;
        int textStart = 0;
        int pos = 0;
        while (m.find(pos)) {
            String name = m.group(1);
            pos = m.end();
            // Every marker inside a note is skipped until the note's own closing marker. In "\f +
            // \fr 1:1 \ft text\f*", nothing before "\f*" ends the text.
            if (noteEnd != null) {
                // inside a footnote or cross reference until its closing marker
                if (name.equals(noteEnd)) {
                    noteEnd = null;
                }
            } else if (name.endsWith("*") || name.startsWith("+") || config.isCharacterMarker(name)) {
                if (config.isNoteMarker(name)) {
                    noteEnd = name + "*";
                }
            } else {
                if (key != null) {
                    // The previous marker's text runs from after its source up to this marker's
                    // backslash.
                    notes.add(new Note(key, source, clean(usfm.substring(textStart, m.start()))));
                }
                key = name;
                source = "";
                if (config.hasSource(name)) {
                    Matcher s = SOURCE.matcher(usfm);
                    // The check that the match starts at pos rejects a word further on. In "\c\v
                    // 1", \c gets the source "" rather than "1".
                    if (s.find(pos) && s.start() == pos) {
                        source = s.group(1);
                        pos = s.end();
                    }
                }
                textStart = pos;
            }
        }
        if (key != null) {
            // The last marker's text runs to the end of the input.
            notes.add(new Note(key, source, clean(usfm.substring(textStart))));
        }
        return notes;
    }

    private String clean(String text) {
        return StringUtils.simplify(text).trim();
    }
}
