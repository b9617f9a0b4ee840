package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a collection: its chapters (or pages) and their audio tracks.
 */
public class Book {
    private List<Chapter> chapters = new ArrayList<Chapter>();
    private List<Track> tracks = new ArrayList<Track>();
    private PageKind pageKind = PageKind.TEXT;
    private boolean continuousAudio;

    public Book() {
    }

    public Chapter addChapter(int number) {
        Chapter chapter = new Chapter(number, number);
        chapters.add(chapter);
        return chapter;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public Chapter getChapter(int number) {
        for (Chapter chapter : chapters) {
            if (chapter.getNumber() == number) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Adds the track of a chapter; the chapter with that number, where there is one, plays it.
     */
    public Track addTrack(int number) {
        Track track = new Track(number);
        tracks.add(track);
        Chapter chapter = getChapter(number);
        if (chapter != null) {
            chapter.setTrack(track);
        }
        return track;
    }

    public PageKind getPageKind() {
        return pageKind;
    }

    public void setPageKind(PageKind pageKind) {
        this.pageKind = pageKind;
    }

    /**
     * True when the audio of a page goes on from the page before.
     */
    public boolean hasContinuousAudio() {
        return continuousAudio;
    }

    public void setContinuousAudio(boolean continuousAudio) {
        this.continuousAudio = continuousAudio;
    }
}
