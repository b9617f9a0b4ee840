package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.model.AudioSourceType;
import org.renvaren.app.lib.common.model.ContentSource;
import org.renvaren.app.lib.common.model.DisplaySettings;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A book of a collection: its names, group, file, its chapters (or pages) once loaded, and their
 * audio tracks and sources.
 */
public class Book extends org.renvaren.app.lib.common.model.Book {
    private String name;
    private String title;
    private String abbreviation;
    /**
     * Empty rather than null, so callers can test with isEmpty.
     */
    private String group = "";
    private String groupKey = "";
    private String filePath;
    private String imageFileName;
    private boolean glossary;
    private boolean bookTiming;
    private boolean loaded;
    private List<Chapter> chapters = new ArrayList<Chapter>();
    private List<Track> tracks = new ArrayList<Track>();
    /**
     * Number 0, so isIntroduction is true for the title page too.
     */
    private Chapter titleChapter = new Chapter(0, 0);
    private NoteList headerMarkers = new NoteList();
    private NoteList titleMarkers = new NoteList();
    private Map<AudioSourceType, ContentSource> audioSources = new EnumMap<AudioSourceType, ContentSource>(AudioSourceType.class);
    private DisplaySettings settings = new DisplaySettings();
    private PageKind pageKind = PageKind.TEXT;
    private boolean continuousAudio;

    public Book() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * The group the book belongs to, e.g. "Gospels"; empty for none.
     */
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * The key of the group's colour among the UI strings; empty for none.
     */
    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    /**
     * The path of the book's file in the assets, e.g. "books/C01/JHN.usfm".
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean hasGlossary() {
        return glossary;
    }

    public void setGlossary(boolean glossary) {
        this.glossary = glossary;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public boolean hasImage() {
        return StringUtils.isNotEmpty(imageFileName);
    }

    /**
     * The settings of the book, e.g. "story-image-max-height", and what is known of it at run
     * time, e.g. "searched-for-audio".
     */
    public DisplaySettings getConfig() {
        // getConfig and getProperties return the same object; a change through one is seen through
        // the other.
        return settings;
    }

    public DisplaySettings getProperties() {
        return settings;
    }

    public boolean hasExtraTopMargin() {
        return settings.getBoolean("extra-top-margin");
    }

    // Loading

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Drops the text read from the book's file; the audio tracks stay.
     */
    public void unload() {
        // Tracks and audio sources stay, so chapters added again by addChapter link to their
        // tracks again.
        chapters.clear();
        headerMarkers.clear();
        titleMarkers.clear();
        // Replaced rather than cleared, so a caller holding the old title page keeps its content.
        titleChapter = new Chapter(0, 0);
        loaded = false;
    }

    // Chapters

    /**
     * Adds a chapter; the track with its number, where there is one, is its track.
     */
    public Chapter addChapter(int number) {
        // The shown id starts equal to the number. Adding a number twice gives two chapters, and
        // getChapter finds the first.
        Chapter chapter = new Chapter(number, number);
        chapters.add(chapter);
        for (Track track : tracks) {
            if (track.getNumber() == number) {
                // If several tracks have the number, the last one added wins.
                chapter.setTrack(track);
            }
        }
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
     * The chapters with text or a picture to show.
     */
    public List<Chapter> getNonEmptyChapters() {
        List<Chapter> list = new ArrayList<Chapter>();
        for (Chapter chapter : chapters) {
            if (chapter.hasContent()) {
                list.add(chapter);
            }
        }
        return list;
    }

    public Chapter getFirstChapter() {
        // Null until chapters are loaded, and after unload.
        return chapters.isEmpty() ? null : chapters.get(0);
    }

    /**
     * The first chapter that is not the introduction, or null.
     */
    public Chapter getDefaultChapter() {
        // In the order the chapters were added. Null when there is only the introduction or
        // nothing.
        for (Chapter chapter : chapters) {
            if (!chapter.isIntroduction()) {
                return chapter;
            }
        }
        return null;
    }

    public boolean hasIntro() {
        // The introduction is chapter number 0.
        return getChapter(0) != null;
    }

    /**
     * The markers of the book's header (\id, \h, \toc...).
     */
    public NoteList getHeaderMarkers() {
        return headerMarkers;
    }

    /**
     * The main title markers (\mt...) of the book.
     */
    public NoteList getTitleMarkers() {
        return titleMarkers;
    }

    /**
     * The title page, generated from the title markers and any markers before the first chapter.
     */
    public Chapter getTitleChapter() {
        return titleChapter;
    }

    public boolean hasTitlePage() {
        return !titleMarkers.isEmpty();
    }

    public boolean isVerseSelectable() {
        // Glossaries and picture books offer no verse selection.
        return !glossary && !isPictureBook(this);
    }

    public static boolean isPictureBook(Book book) {
        return book != null && book.getPageKind() == PageKind.PICTURE_STORY;
    }

    public PageKind getPageKind() {
        return pageKind;
    }

    public void setPageKind(PageKind pageKind) {
        this.pageKind = pageKind;
    }

    // Songs

    /**
     * The songs of a songs book, one a chapter, titled by the chapter's first heading.
     */
    public SongList getSongs() {
        SongList songs = new SongList();
        for (Chapter chapter : chapters) {
            if (!chapter.isIntroduction()) {
                // Without a heading the title is the chapter's shown number, e.g. "3".
                String songTitle = chapter.getId();
                for (Note note : chapter.getMarkers()) {
                    // The first \s or \s1 to \s9 marker with text gives the title.
                    if (note.getKey().matches("s\\d?") && note.hasText()) {
                        songTitle = note.getText();
                        break;
                    }
                }
                songs.add(new Song(chapter.getNumber(), songTitle));
            }
        }
        return songs;
    }

    public SongList getSongsSortedByTitle() {
        SongList songs = getSongs();
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song a, Song b) {
                // Case is ignored. Collections.sort is stable, so songs with equal titles keep
                // chapter order.
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            }
        });
        return songs;
    }

    // Audio

    /**
     * Adds the track of a chapter; the chapter with that number, where there is one, plays it.
     */
    public Track addTrack(int number) {
        Track track = new Track(number);
        tracks.add(track);
        // addChapter and addTrack link to each other in either order. Only the first chapter with
        // the number gets the track.
        Chapter chapter = getChapter(number);
        if (chapter != null) {
            chapter.setTrack(track);
        }
        return track;
    }

    /**
     * The track of a chapter; with book timing, the book's one track.
     */
    public Track getTrack(Chapter chapter) {
        if (bookTiming) {
            // With book timing the chapter is not read and may be null; the first track added
            // serves every page. Without it the chapter must not be null.
            return tracks.isEmpty() ? null : tracks.get(0);
        }
        for (Track track : tracks) {
            if (track.getNumber() == chapter.getNumber()) {
                return track;
            }
        }
        return null;
    }

    /**
     * True when one track and one timing file serve every page of the book.
     */
    public static boolean usesBookTiming(Book book) {
        // Null-safe, like isPictureBook.
        return book != null && book.bookTiming;
    }

    public void setBookTiming(boolean bookTiming) {
        this.bookTiming = bookTiming;
    }

    public void putAudioSource(ContentSource source) {
        // One source for each type; a later source of the same type replaces the earlier one.
        audioSources.put(source.getType(), source);
    }

    public ContentSource getAudioSource(AudioSourceType type) {
        return audioSources.get(type);
    }

    public boolean hasAudioSource(AudioSourceType type) {
        return audioSources.containsKey(type);
    }

    public boolean isAudioEnabled() {
        // Audio is on as soon as any source exists.
        return !audioSources.isEmpty();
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
