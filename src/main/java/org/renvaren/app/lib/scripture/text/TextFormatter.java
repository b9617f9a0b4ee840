package org.renvaren.app.lib.scripture.text;

/**
 * Turns the text of a USFM marker into plain text for searching, and tidies a search hit.
 */
public class TextFormatter {

    public TextFormatter() {
    }

    /**
     * Removes the inline USFM markup: notes (\f..\f*, \fe..\fe*, \x..\x*) and figures
     * (\fig..\fig*) with their content; a word's attributes (\w word|lemma\w* gives "word"); the
     * character markers around kept text (\nd Lord\nd* gives "Lord").
     */
    public String stripMarkup(String text) {
        // The backreference makes a note end only at its own closing marker, and the lazy ".*?"
        // stops at the first one. "." does not match a line break, so a note across lines is kept.
        // The note becomes a space, so "a \f + \ft x\f* b" keeps its two words apart.
        String s = text.replaceAll("\\\\(f|fe|x|fig)\\s.*?\\\\\\1\\*", " ");
        // Everything from "|" to the closing marker is dropped: "\w grace|lemma=\"g\"\w*" becomes
        // "\w grace\w*".
        s = s.replaceAll("\\|[^\\\\]*(\\\\\\+?\\w+\\*)", "$1");
        // Each marker is removed with its "*" or one following space, so "\nd Lord\nd*" gives
        // "Lord".
        return s.replaceAll("\\\\\\+?\\w+(\\*| ?)", "");
    }

    /**
     * Removes HTML tags.
     */
    public String stripTags(String text) {
        return text.replaceAll("<[^>]*>", "");
    }

    /**
     * Folds each run of white space (no-break spaces included) into one space.
     */
    public String normalizeSpaces(String text) {
        // Java's \s does not include U+00A0 unless UNICODE_CHARACTER_CLASS is set, so it is listed
        // here.
        return text.replaceAll("[\\s\\u00A0]+", " ");
    }

    public String trimText(String text) {
        return text.trim();
    }

    /**
     * A search hit ready to show: two marked matches that touch become one, and the ends are
     * trimmed.
     */
    public String cleanResult(String text) {
        // "<b><u>a</u></b><b><u>b</u></b>" becomes "<b><u>ab</u></b>".
        return text.replace("</u></b><b><u>", "").trim();
    }
}
