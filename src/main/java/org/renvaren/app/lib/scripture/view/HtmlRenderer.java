package org.renvaren.app.lib.scripture.view;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.common.model.styles.StyleMode;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Annotation;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Entry;
import org.renvaren.app.lib.model.Glossary;
import org.renvaren.app.lib.model.Note;
import org.renvaren.app.lib.model.PageContent;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.scripture.config.StyleFilter;
import org.renvaren.app.lib.scripture.parse.usfm.UsfmConfig;

/**
 * Renders the USFM markers of a chapter, a title page or a popup as an HTML page for the web view.
 *
 * A chapter page: each paragraph marker is a div with the marker as class (div.p, div.q1 ...); a
 * verse is an inline div with the verse number as id ("3"), its continuation in a later paragraph
 * "3+1", "3+2" ...; the later numbers of a verse bridge get empty divs "4a" ...; the verse number is
 * a link "V-3". Section headings (\s, \s1.., \is..) are divs with the ids "s1", "s2" ... in page
 * order. Footnotes, endnotes and cross references are links "F-n", "E-n", "X-n" whose text goes
 * into the chapter's PageContent (segment n: the footnote popup page; alt segment n: the endnote
 * popup page; annotation n: the cross reference's HTML), references in them are links "R-n" to the
 * PageContent's range n, glossary words are links "G-c-n" (collection c of the project, entry n of
 * its glossary book), figures are images with links "I-n" (PageContent text n: the image's
 * asset path, "images/name.png").
 */
public class HtmlRenderer {
    /**
     * Matches the hrefs that linkReferences writes.
     */
    private static final Pattern RANGE_LINK = Pattern.compile("href=\"R-(\\d+)\"");
    /**
     * The same pattern as UsfmParser's, so both find the same markers.
     */
    private static final Pattern MARKER = Pattern.compile("\\\\(\\+?[A-Za-z][A-Za-z0-9-]*\\*?)");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    /**
     * An optional book (an optional 1 to 3, then letters), then chapter, ":" or ".", and a verse
     * or a verse range with a hyphen or en dash. "1 John 2:3-4" gives "1 John", "2" and "3-4";
     * "2:3" gives no book.
     */
    private static final Pattern REFERENCE = Pattern.compile(
        "(?:((?:[1-3] ?)?[^\\W\\d_]+)\\.? +)?(\\d+)[:.](\\d+(?:[-\u2013]\\d+)?)");
    private static final Pattern KEYWORD = Pattern.compile("\\\\k\\s+(.*?)\\\\k\\*");
    /**
     * Applied with String.matches. These markers close the paragraph and are never part of a
     * verse, so copied verses leave them out.
     */
    private static final String HEADINGS = "mt\\d?|mte\\d?|imt\\d?|imte\\d?|is\\d?|iot|s\\d?|ms\\d?|mr|r|sr|d|sp|qa|cl|cd";
    /**
     * Only these headings get the ids "s1", "s2" ..., counted through the whole page.
     */
    private static final String SECTIONS = "s\\d?|is\\d?";

    /**
     * This comes before the config's styles, so a config rule of equal specificity wins by coming
     * later.
     */
    private static final String DEFAULT_CSS = "body { margin: 0; padding: 8px 12px; line-height: 1.5; }\n"
        + "a { text-decoration: none; }\n"
        + "div.verse { display: inline; }\n"
        + "a.v { color: inherit; font-size: 65%; vertical-align: super; }\n"
        + "a.fn, a.fe, a.xr { font-size: 70%; vertical-align: super; }\n"
        + "div.c { font-size: 150%; font-weight: bold; }\n"
        + "div.mt, div.mt1 { font-size: 200%; font-weight: bold; text-align: center; }\n"
        + "div.mt2, div.mt3, div.imt, div.imt1 { font-size: 130%; text-align: center; }\n"
        + "div.s, div.s1, div.is, div.is1, div.ms, div.ms1 { font-weight: bold; text-align: center; margin-top: 0.8em; }\n"
        + "div.s2, div.is2, div.r, div.mr, div.d { font-style: italic; text-align: center; }\n"
        + "div.q, div.q1, div.io, div.io1, div.li, div.li1, div.pi, div.pi1 { margin-left: 1.5em; }\n"
        + "div.q2, div.io2, div.li2, div.pi2 { margin-left: 3em; }\n"
        + "div.m, div.nb { text-indent: 0; }\n"
        + "div.b { height: 0.8em; }\n"
        + "span.fig { display: block; text-align: center; margin: 0.5em 0; }\n"
        + "span.fig img { max-width: 100%; }\n"
        + "span.cap { display: block; font-size: 85%; font-style: italic; }\n"
        + "span.k, span.bd, span.fr, span.xo { font-weight: bold; }\n"
        + "span.it, span.fq, span.fqa, span.em, span.add { font-style: italic; }\n"
        + "span.nd, span.sc { font-variant: small-caps; }\n";

    // Blends an element's background from one colour to another (both [r, g, b]) over the given
    // time, then clears it; ChapterPage runs it after a highlight.
    private static final String FADE_SCRIPT = "function fade(el, from, to, id, duration) { "
        + "if (!from || !to) { el.style.backgroundColor = ''; return; } "
        + "var start = Date.now(); "
        + "var timer = setInterval(function() { "
        + "var p = Math.min((Date.now() - start) / duration, 1); "
        + "var c = []; "
        + "for (var i = 0; i < 3; i++) { c.push(Math.round(from[i] + (to[i] - from[i]) * p)); } "
        + "el.style.backgroundColor = 'rgb(' + c.join(',') + ')'; "
        + "if (p >= 1) { clearInterval(timer); el.style.backgroundColor = ''; } "
        + "}, 50); }";

    private Project project;
    private UsfmConfig usfmConfig = new UsfmConfig();

    public HtmlRenderer(Project project) {
        this.project = project;
    }

    /**
     * The page of a chapter; fills the chapter's PageContent with what its links open.
     */
    public String renderChapter(BookCollection collection, Book book, Chapter chapter) {
        PageContent content = chapter.getPageContent();
        // The links of this page are numbered from the PageContent, so it is cleared before
        // writing for "F-1" and the rest to start again and match.
        content.clearAll();
        PageWriter writer = new PageWriter(collection, book, content);
        if (project.getConfig().getLayoutMode() == LayoutMode.VERSE_BY_VERSE) {
            writeVerseByVerse(writer, chapter);
        } else {
            writer.writeMarkers(chapter.getMarkers());
        }
        return page("chapter", writer.finish());
    }

    /**
     * The verse by verse layout: after each verse of the chapter, the same verse of the layout's
     * other collections (their books must be loaded), each in a block of its own.
     */
    private void writeVerseByVerse(PageWriter writer, Chapter chapter) {
        // null before the first verse and after a heading, so nothing is copied there.
        String verse = null;
        for (Note note : chapter.getMarkers()) {
            // the other collections' verse comes before the next verse or heading
            if (note.getKey().equals("v") || note.getKey().matches(HEADINGS)) {
                // The other collections' copy of the previous verse goes in before the next verse
                // starts. A heading also ends the verse.
                writeOtherVerses(writer, chapter, verse);
                verse = note.getKey().equals("v") ? note.getSource() : null;
            }
            writer.writeMarker(note);
        }
        // The last verse's copies, which no later verse or heading triggers.
        writeOtherVerses(writer, chapter, verse);
    }

    private void writeOtherVerses(PageWriter writer, Chapter chapter, String verse) {
        if (verse == null) {
            return;
        }
        for (String id : project.getPaneCollectionIds(LayoutType.VERSE_BY_VERSE)) {
            BookCollection collection = project.getCollection(id);
            Book book = collection.getBook(writer.book.getId());
            // The page's own collection is skipped, as are books that are missing, not loaded, or
            // lack this chapter.
            if (collection == writer.collection || book == null || !book.isLoaded()
                    || book.getChapter(chapter.getNumber()) == null) {
                continue;
            }
            // The main writer's PageContent is shared, so note and range numbers go on from the
            // main text and all links stay valid. Automatic caller letters restart at "a" in each
            // block.
            PageWriter other = new PageWriter(collection, book, writer.content);
            boolean inVerse = false;
            for (Note note : book.getChapter(chapter.getNumber()).getMarkers()) {
                if (note.getKey().equals("v")) {
                    // Exact text match: verse "3" does not match a bridge "3-4". Every marker up
                    // to the next \v is copied except headings.
                    inVerse = note.getSource().equals(verse);
                }
                if (inVerse && !note.getKey().matches(HEADINGS)) {
                    other.writeMarker(note);
                }
            }
            writer.html.append("<div class=\"vbv\">").append(other.finish()).append("</div>");
        }
    }

    /**
     * The generated title page of a book: its title markers and the title chapter's markers.
     */
    public String renderTitlePage(Book book) {
        Chapter titleChapter = book.getTitleChapter();
        PageContent content = titleChapter.getPageContent();
        content.clearAll();
        PageWriter writer = new PageWriter(findCollection(book), book, content);
        writer.writeMarkers(book.getTitleMarkers());
        writer.writeMarkers(titleChapter.getMarkers());
        return page("title-page", writer.finish());
    }

    /**
     * The popup page of a cross reference link ("X-n"), from the chapter's PageContent
     * annotation n, followed by the text of the verses it refers to (their books must be loaded).
     */
    public String renderCrossReference(BookCollection collection, Annotation annotation, PageContent content) {
        // The annotation text is HTML already escaped by noteBody, so it goes in as it is.
        StringBuilder body = new StringBuilder("<div class=\"xref\">" + annotation.getText() + "</div>\n");
        Matcher m = RANGE_LINK.matcher(annotation.getText());
        while (m.find()) {
            // The verses of each "R-n" link are added in link order, from the ranges the chapter's
            // page stored.
            body.append(rangeText(collection, content.getRange(Integer.parseInt(m.group(1)))));
        }
        return page("footnote", body.toString());
    }

    /**
     * The popup page of a range ("R-n"): the reference and the text of its verses (of the whole
     * chapter when it names no verse). The range's book must be loaded.
     */
    public String renderRange(BookCollection collection, Range range) {
        return page("footnote", rangeText(collection, range));
    }

    private String rangeText(BookCollection collection, Range range) {
        Book book = collection.getBook(range.getName());
        // A writer without PageContent, so notes are left out and figures and references are not
        // links.
        PageWriter writer = new PageWriter(collection, book, null);
        if (book != null && book.isLoaded()) {
            String reference = book.getName() + " " + range.getStart();
            if (range.hasFirst()) {
                reference += ":" + range.formatNumbers();
            }
            writer.html.append("<div class=\"reference\">").append(escape(reference)).append("</div>\n");
            Chapter chapter = book.getChapter(range.getStart());
            if (chapter != null) {
                // A range whose last verse is below its first still takes its first verse.
                int last = Math.max(range.getFirst(), range.getLast());
                boolean inRange = false;
                for (Note note : chapter.getMarkers()) {
                    if (note.getKey().equals("v")) {
                        int verse = StringUtils.parseInt(note.getSource());
                        // With no first verse the whole chapter is taken. Markers before the
                        // chapter's first \v are never written, since inRange starts false.
                        inRange = !range.hasFirst() || (verse >= range.getFirst() && verse <= last);
                    }
                    if (inRange && !note.getKey().matches(HEADINGS)) {
                        writer.writeMarker(note);
                    }
                }
            }
        }
        return writer.finish();
    }

    /**
     * The popup page of a glossary link ("G-c-n"): entry n of the collection's glossary book.
     */
    public String renderGlossaryEntry(BookCollection collection, int index) {
        // No book or PageContent is needed: only the collection's glossary book is read.
        PageWriter writer = new PageWriter(collection, null, null);
        Entry entry = writer.getGlossary().getEntry(index);
        if (entry != null) {
            writer.writeMarkers(entry.getSenses());
        }
        return page("footnote", writer.finish());
    }

    private BookCollection findCollection(Book book) {
        for (BookCollection collection : project.getCollections()) {
            if (collection.getBooks().contains(book)) {
                return collection;
            }
        }
        // A book in no collection is rendered with the default collection.
        return project.getDefaultCollection();
    }

    private String page(String bodyClass, String body) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n"
            + "<style>\n" + css() + "</style>\n"
            + "<script>" + FADE_SCRIPT + "</script>\n"
            + "</head>\n<body class=\"" + bodyClass + "\">\n" + body + "</body>\n</html>\n";
    }

    /**
     * The default rules, the font size of the config, then each style of the config for the page,
     * with the colours of the current theme.
     */
    private String css() {
        ReaderConfig config = project.getConfig();
        StringBuilder css = new StringBuilder(DEFAULT_CSS);
        // This comes after the defaults and before the config's styles, which can override it.
        css.append("body { font-size: ").append(config.getFontSize()).append("px; }\n");
        StringBuilder composer = new StringBuilder();
        for (Style s : config.getStyles()) {
            if (!StyleFilter.isExcluded(s.getName())) {
                css.append(s.getCss(config.getColorThemes(), config.getThemeName(), StyleMode.SINGLE_LINE, composer))
                    .append('\n');
            }
        }
        return css.toString();
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added after it are not escaped again. Single
        // quotes are kept; every attribute written here is in double quotes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The value of an attribute of a USFM 3 word or figure ("lemma=\"grace\" strong=\"H1\""); for
     * a part without "=", the part itself stands for the default attribute.
     */
    private static String getAttribute(String attributes, String name) {
        // "grace" gives "grace" for any name. With "=" present, a name that is absent gives "".
        if (!attributes.contains("=")) {
            return attributes.trim();
        }
        Matcher m = ATTRIBUTE.matcher(attributes);
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return m.group(2);
            }
        }
        return "";
    }

    /**
     * Writes the HTML of one page. Without a PageContent (popups) footnotes, endnotes and cross
     * references are left out, and figures and references are not links.
     */
    private class PageWriter {
        /**
         * Package-private so the renderer can add blocks around a writer's output.
         */
        StringBuilder html = new StringBuilder();
        private BookCollection collection;
        private Book book;
        private PageContent content;
        private Glossary glossary;
        private boolean paragraphOpen;
        private boolean verseOpen;
        private String verseId;
        /**
         * The continuation number of the current verse, restarted at each \v.
         */
        private int fragments;
        private int sections;
        /**
         * The count of automatic footnote and endnote callers, shared by both.
         */
        private int callers;

        PageWriter(BookCollection collection, Book book, PageContent content) {
            this.collection = collection;
            this.book = book;
            this.content = content;
        }

        void writeMarkers(List<Note> notes) {
            for (Note note : notes) {
                writeMarker(note);
            }
        }

        void writeMarker(Note note) {
            String key = note.getKey();
            String text = note.getText();
            if (key.equals("v")) {
                if (!paragraphOpen) {
                    // A verse before any paragraph marker gets a "p" paragraph.
                    openParagraph("p");
                }
                if (verseOpen) {
                    closeVerse();
                    // Verse divs are inline, so the space keeps the verses apart.
                    html.append(' ');
                }
                String number = note.getSource();
                verseId = number;
                fragments = 0;
                // A hyphen at the start does not make a bridge.
                if (number.indexOf('-') > 0) {
                    // a bridge "3-4" has the id "3", and "4a" for the later numbers
                    verseId = StringUtils.getVerseId(number);
                    int last = StringUtils.parseSecondInt(number);
                    // "3-5" gives "4a" and "5a" as empty divs before the verse's own div.
                    for (int n = StringUtils.parseInt(number) + 1; n <= last; n++) {
                        html.append("<div class=\"verse\" id=\"").append(n).append("a\"></div>");
                    }
                }
                html.append("<div class=\"verse\" id=\"").append(escape(verseId)).append("\">");
                html.append("<a class=\"v\" href=\"V-").append(escape(verseId)).append("\">")
                    .append(escape(number)).append("</a> ");
                verseOpen = true;
                writeText(text);
            } else if (key.equals("c")) {
                closeParagraph();
                // A paragraph after the chapter number must not continue the previous chapter's
                // last verse.
                verseId = null;
                html.append("<div class=\"c\">").append(escape(note.getSource())).append("</div>\n");
            } else if (usfmConfig.isHeaderMarker(key)) {
                // not shown
            } else if (key.matches(HEADINGS)) {
                closeParagraph();
                html.append("<div class=\"").append(key).append("\"");
                if (key.matches(SECTIONS)) {
                    html.append(" id=\"s").append(++sections).append("\"");
                }
                html.append(">");
                writeText(text);
                html.append("</div>\n");
            } else {
                // Every other marker is a paragraph, even one without text such as \b (styled by
                // its height).
                closeParagraph();
                openParagraph(key);
                if (!text.isEmpty()) {
                    // Text in a new paragraph after a verse continues it as "3+1", "3+2" ...
                    if (verseId != null) {
                        html.append("<div class=\"verse\" id=\"").append(escape(verseId)).append('+')
                            .append(++fragments).append("\">");
                        verseOpen = true;
                    }
                    writeText(text);
                }
            }
        }

        String finish() {
            closeParagraph();
            return html.toString();
        }

        private void openParagraph(String key) {
            html.append("<div class=\"").append(key).append("\">");
            paragraphOpen = true;
        }

        /**
         * A verse div sits inside its paragraph div, so the verse is closed first.
         */
        private void closeParagraph() {
            closeVerse();
            if (paragraphOpen) {
                html.append("</div>\n");
                paragraphOpen = false;
            }
        }

        private void closeVerse() {
            if (verseOpen) {
                html.append("</div>");
                verseOpen = false;
            }
        }

        /**
         * The text of a marker with its character markers as spans, and its notes, words, links
         * and figures as links.
         */
        private void writeText(String text) {
            // A closing marker closes the latest open span, whatever its name. Closings with no
            // open span are ignored, and spans still open are closed at the end of the text.
            Deque<String> spans = new ArrayDeque<String>();
            Matcher m = MARKER.matcher(text);
            int pos = 0;
            while (m.find(pos)) {
                html.append(escape(text.substring(pos, m.start())));
                String name = m.group(1);
                pos = m.end();
                if (name.endsWith("*")) {
                    if (!spans.isEmpty()) {
                        spans.pop();
                        html.append("</span>");
                    }
                    continue;
                }
                // The one space after an opening marker only separates it from its text, so it is
                // dropped.
                if (pos < text.length() && text.charAt(pos) == ' ') {
                    pos++;
                }
                String key = name.startsWith("+") ? name.substring(1) : name;
                // These take everything up to their closing marker as one unit. Without a closing
                // marker they take the rest of the text.
                if (usfmConfig.isNoteMarker(key) || key.matches("w|fig|jmp")) {
                    // The closing marker keeps the "+", so "\+w" ends at "\+w*".
                    String end = "\\" + name + "*";
                    int close = text.indexOf(end, pos);
                    if (close < 0) {
                        close = text.length();
                    }
                    String inner = text.substring(pos, close);
                    pos = Math.min(close + end.length(), text.length());
                    if (key.equals("w")) {
                        writeWord(inner);
                    } else if (key.equals("fig")) {
                        writeFigure(inner);
                    } else if (key.equals("jmp")) {
                        writeLink(inner);
                    } else {
                        writeNote(key, inner);
                    }
                } else {
                    // Any other marker, unknown ones included, becomes a span classed by its name.
                    spans.push(key);
                    html.append("<span class=\"").append(key).append("\">");
                }
            }
            html.append(escape(text.substring(pos)));
            while (!spans.isEmpty()) {
                spans.pop();
                html.append("</span>");
            }
        }

        /**
         * A glossary word, "word|lemma": a link to the glossary entry of the lemma (of the word
         * itself when it has none), plain when the glossary has no such entry.
         */
        private void writeWord(String inner) {
            int bar = inner.indexOf('|');
            String word = bar >= 0 ? inner.substring(0, bar) : inner;
            String lemma = bar >= 0 ? getAttribute(inner.substring(bar + 1), "lemma") : word;
            int index = getGlossary().indexOfEntry(lemma.trim());
            // renderGlossaryEntry is given the collection at this index. A collection that is not
            // in the project gives a plain word.
            int collectionIndex = project.getCollections().indexOf(collection);
            if (index >= 0 && collectionIndex >= 0) {
                html.append("<a class=\"w\" href=\"G-").append(collectionIndex).append('-').append(index)
                    .append("\">").append(escape(word)).append("</a>");
            } else {
                html.append("<span class=\"w\">").append(escape(word)).append("</span>");
            }
        }

        /**
         * A figure, USFM 3 ("caption|src=\"a.png\" size=\"col\"") or USFM 2
         * ("desc|a.png|col|loc|copy|caption|ref"), shown from the assets' images folder.
         */
        private void writeFigure(String inner) {
            // The limit -1 keeps empty trailing fields, so a USFM 2 figure with empty last fields
            // still counts six parts or more.
            String[] parts = inner.split("\\|", -1);
            String caption = parts[0];
            String src = parts.length > 1 ? getAttribute(parts[1], "src") : "";
            // Six parts or more are read as USFM 2: the file is part 1 and the caption part 5.
            if (parts.length >= 6) {
                src = parts[1];
                caption = parts[5];
            }
            String path = "images/" + src.trim();
            html.append("<span class=\"fig\">");
            if (content != null) {
                // addText returns the n of "I-n".
                html.append("<a href=\"I-").append(content.addText(path)).append("\">");
            }
            html.append("<img src=\"").append(escape(path)).append("\" alt=\"").append(escape(caption)).append("\"/>");
            if (content != null) {
                html.append("</a>");
            }
            html.append("<span class=\"cap\">").append(escape(caption)).append("</span></span>");
        }

        /**
         * A link, "text|link-href=\"https://...\"".
         */
        private void writeLink(String inner) {
            int bar = inner.indexOf('|');
            String label = bar >= 0 ? inner.substring(0, bar) : inner;
            String href = bar >= 0 ? getAttribute(inner.substring(bar + 1), "link-href") : "";
            if (href.isEmpty()) {
                html.append(escape(label));
            } else {
                html.append("<a href=\"").append(escape(href)).append("\">").append(escape(label)).append("</a>");
            }
        }

        /**
         * A footnote (\f), endnote (\fe) or cross reference (\x): its caller as a link, its text
         * into the PageContent.
         */
        private void writeNote(String key, String inner) {
            if (content == null) {
                return;
            }
            // The caller is the first word. "+ \fr 1:1 \ft text" gives the caller "+" and the body
            // "\fr 1:1 \ft text"; with no space the body is empty.
            String caller = inner.trim();
            int space = caller.indexOf(' ');
            String body = space > 0 ? caller.substring(space + 1) : "";
            caller = space > 0 ? caller.substring(0, space) : caller;
            boolean xref = key.equals("x") || key.equals("ex");
            String label = caller;
            if (caller.equals("+") || caller.equals("-")) {
                // Automatic callers: "†" for cross references, otherwise "a" to "z" and then "a"
                // again, so the 27th is "a".
                label = xref ? "\u2020" : String.valueOf((char) ('a' + callers++ % 26));
            }
            String noteHtml = noteBody(body);
            // \x and \ex are cross references and \f a footnote; every other note marker, \fe and
            // \ef, becomes an endnote.
            if (xref) {
                int index = content.addAnnotation(label, book);
                content.getAnnotation(index).setText(noteHtml);
                html.append("<a class=\"xr\" href=\"X-").append(index);
            } else if (key.equals("f")) {
                int index = content.addSegment(page("footnote", "<div class=\"footnote\">" + noteHtml + "</div>"), label, book);
                html.append("<a class=\"fn\" href=\"F-").append(index);
            } else {
                int index = content.addAltSegment(page("footnote", "<div class=\"endnote\">" + noteHtml + "</div>"), label, book);
                html.append("<a class=\"fe\" href=\"E-").append(index);
            }
            html.append("\">").append(escape(label)).append("</a>");
        }

        /**
         * The parts of a note (\fr 1:5 \ft text ...) as spans of their marker's class; references
         * in \xt parts are links "R-n".
         */
        private String noteBody(String body) {
            StringBuilder out = new StringBuilder();
            Matcher m = MARKER.matcher(body);
            // Text before the first marker counts as \ft.
            String key = "ft";
            int pos = 0;
            while (true) {
                boolean found = m.find(pos);
                String part = body.substring(pos, found ? m.start() : body.length());
                if (!part.trim().isEmpty()) {
                    out.append("<span class=\"").append(key).append("\">");
                    out.append(key.equals("xt") ? linkReferences(part) : escape(part));
                    out.append("</span>");
                }
                if (!found) {
                    break;
                }
                String name = m.group(1);
                // A closing marker goes back to \ft; a nested marker loses its "+".
                key = name.endsWith("*") ? "ft" : (name.startsWith("+") ? name.substring(1) : name);
                pos = m.end();
                if (!name.endsWith("*") && pos < body.length() && body.charAt(pos) == ' ') {
                    pos++;
                }
            }
            return out.toString();
        }

        /**
         * References such as "Gen 1:1; 2:3-4" as links "R-n" to ranges of the PageContent; a
         * book is found by its id, abbreviation or name in the collection.
         */
        private String linkReferences(String text) {
            StringBuilder out = new StringBuilder();
            Matcher m = REFERENCE.matcher(text);
            // A reference without a book refers to the note's own book. A named book carries over,
            // so in "Gen 1:1; 2:3-4" both are Genesis.
            Book target = book;
            int pos = 0;
            while (m.find()) {
                out.append(escape(text.substring(pos, m.start())));
                if (m.group(1) != null) {
                    // A name not found gives null, and later references without a book stay plain
                    // until a book is found.
                    target = findBook(m.group(1));
                }
                if (target != null) {
                    Range range = new Range(target.getId(), StringUtils.toInt(m.group(2)), m.group(3));
                    // content is not null here, since noteBody runs only from writeNote after its
                    // check.
                    out.append("<a href=\"R-").append(content.getRanges().addRange(range)).append("\">")
                        .append(escape(m.group())).append("</a>");
                } else {
                    out.append(escape(m.group()));
                }
                pos = m.end();
            }
            out.append(escape(text.substring(pos)));
            return out.toString();
        }

        private Book findBook(String name) {
            for (Book b : collection.getBooks()) {
                // The case is ignored; the first book in collection order that matches wins.
                if (name.equalsIgnoreCase(b.getId()) || name.equalsIgnoreCase(b.getAbbreviation())
                    || name.equalsIgnoreCase(b.getName())) {
                    return b;
                }
            }
            return null;
        }

        /**
         * The entries of the collection's glossary book (when loaded): each paragraph with a
         * keyword (\k word\k*) starts an entry, and it and the paragraphs after it are its senses.
         */
        Glossary getGlossary() {
            // Built once for each writer, on first use.
            if (glossary == null) {
                glossary = new Glossary();
                Book glossaryBook = null;
                for (Book b : collection.getBooks()) {
                    if (b.hasGlossary()) {
                        // The last glossary book of the collection wins.
                        glossaryBook = b;
                    }
                }
                if (glossaryBook != null && glossaryBook.isLoaded()) {
                    Entry entry = null;
                    for (Chapter chapter : glossaryBook.getChapters()) {
                        for (Note note : chapter.getMarkers()) {
                            Matcher m = KEYWORD.matcher(note.getText());
                            // Paragraphs before the first keyword belong to no entry.
                            if (m.find()) {
                                entry = glossary.addEntry(m.group(1).trim());
                            }
                            if (entry != null && note.hasText()) {
                                entry.getSenses().add(note);
                            }
                        }
                    }
                }
            }
            return glossary;
        }
    }
}
