package org.renvaren.app.lib.common.model;

/**
 * By default a search matches whole words, doesn't match accents and has zero hits.
 */
public class SearchOptions {
    private String text;
    private String pattern;
    /**
     * flags are the regex flags that the caller sets. They are separate from hits, which only incrementHits
     * changes.
     */
    private int flags;
    private boolean wholeWords = true;
    private boolean matchAccents = false;
    private int hits = 0;

    public SearchOptions() {
    }

    public String getText() {
        return text;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setMatchAccents(boolean matchAccents) {
        this.matchAccents = matchAccents;
    }

    public boolean isWholeWords() {
        return wholeWords;
    }

    public boolean isMatchAccents() {
        return matchAccents;
    }

    public int getFlags() {
        return flags;
    }

    public int getHits() {
        return hits;
    }

    /**
     * No reset is shown here, so hits only grow for the life of this object.
     */
    public void incrementHits() {
        hits += 1;
    }
}
