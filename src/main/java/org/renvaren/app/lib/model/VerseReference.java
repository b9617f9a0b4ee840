/*
 * Holds one timing line of a track: start and end come in as seconds text and are kept as whole
 * milliseconds, and the other fields are filled by setters after construction. Track.addReference
 * creates these, Track.setDuration reuses toMilliseconds, and VerseReferenceList.finish sorts them
 * by start.
 */
package org.renvaren.app.lib.model;

/**
 * One timing line of a track: the time span in milliseconds and the verse, verse part or heading
 * heard in it.
 */
public class VerseReference {
    private int start;
    private int end;
    private ReferenceLevel level = ReferenceLevel.NONE;
    /**
     * Label and part start empty, while heading and punctuation stay null until set.
     */
    private String verseLabel = "";
    private String part = "";
    private String heading;
    private String punctuation;
    private int repeatCount = 1;

    public VerseReference(String start, String end) {
        this.start = toMilliseconds(start);
        // The end goes through setEnd so it gets the same seconds-to-milliseconds conversion as
        // the start.
        setEnd(end);
    }

    /**
     * Seconds as written in a timing file, e.g. "1.25", to milliseconds.
     */
    public static int toMilliseconds(String seconds) {
        // "1.25" gives 1.25 × 1000 = 1250.0, rounded to 1250. Surrounding spaces are trimmed, and
        // text that is not a number throws NumberFormatException.
        return (int) Math.round(Double.parseDouble(seconds.trim()) * 1000.0);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        // Start "1.25" and end "4.5" give 4500 − 1250 = 3250; the result is negative when end is
        // before start.
        return end - start;
    }

    public void setEnd(String end) {
        this.end = toMilliseconds(end);
    }

    public ReferenceLevel getLevel() {
        return level;
    }

    public void setLevel(ReferenceLevel level) {
        this.level = level;
    }

    public String getVerseLabel() {
        return verseLabel;
    }

    public void setVerseLabel(String verseLabel) {
        this.verseLabel = verseLabel;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getPunctuation() {
        return punctuation;
    }

    public void setPunctuation(String punctuation) {
        this.punctuation = punctuation;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
