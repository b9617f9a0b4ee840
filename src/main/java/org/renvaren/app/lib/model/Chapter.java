package org.renvaren.app.lib.model;

import org.renvaren.app.lib.common.model.ColorMode;
import org.renvaren.app.lib.common.model.ImageArea;
import org.renvaren.app.lib.common.model.PictureRect;
import org.renvaren.app.lib.common.model.ThemeSettings;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A chapter of a book, or a page of a picture book: its number, the number it is shown with, its
 * USFM markers (the introduction is chapter 0), the content the renderer fills, its HTML, picture
 * and audio track.
 */
public class Chapter {
    private int number;
    /**
     * number identifies the chapter and is 0 for the introduction; id is the number shown.
     * Book.addChapter sets both to the same value.
     */
    private int id;
    private boolean cover;
    private String html;
    private String picture;
    private PictureRect pictureRect;
    private ThemeSettings viewport;
    private Track track;
    private String altName;
    private NoteList markers = new NoteList();
    private PageContent pageContent = new PageContent();

    public Chapter(int number, int id) {
        this.number = number;
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The number the chapter is shown with, as text.
     */
    public String getId() {
        // E.g. 3 gives "3".
        return Integer.toString(id);
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public boolean isIntroduction() {
        return number == 0;
    }

    public String getAltName() {
        return altName;
    }

    public boolean hasAltName() {
        return StringUtils.isNotEmpty(altName);
    }

    public NoteList getMarkers() {
        return markers;
    }

    /**
     * The footnotes, cross references and ranges of the chapter as last rendered.
     */
    public PageContent getPageContent() {
        return pageContent;
    }

    /**
     * The number of the first verse, e.g. "1"; null when the chapter has no verses.
     */
    public String getFirstVerse() {
        for (Note note : markers) {
            if (note.getKey().equals("v")) {
                // The first \v in marker order, as written, so a range stays "1-2".
                return note.getSource();
            }
        }
        return null;
    }

    /**
     * The number of the last verse, e.g. "30" or "29-30"; null when the chapter has no verses.
     */
    public String getLastVerse() {
        String verse = null;
        for (Note note : markers) {
            if (note.getKey().equals("v")) {
                // The last \v wins. StringUtils.parseRangeEnd turns "29-30" into 30.
                verse = note.getSource();
            }
        }
        return verse;
    }

    /**
     * True when the chapter has text or a picture to show.
     */
    public boolean hasContent() {
        for (Note note : markers) {
            // The \c marker alone is not content, so a chapter holding only its number counts as
            // empty unless it has HTML or a picture.
            if (!note.getKey().equals("c") && note.hasText()) {
                return true;
            }
        }
        return StringUtils.isNotEmpty(html) || hasPicture();
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean hasPicture() {
        return StringUtils.isNotEmpty(picture);
    }

    public String getIllustrationFileName() {
        return picture;
    }

    public boolean hasIllustration() {
        return hasPicture();
    }

    public PictureRect getPictureRect() {
        return pictureRect;
    }

    public void setPictureRect(PictureRect pictureRect) {
        this.pictureRect = pictureRect;
    }

    public boolean hasPictureRect() {
        return pictureRect != null;
    }

    public boolean hasViewport() {
        return hasPictureRect();
    }

    /**
     * The moving picture of the page: the parts of the picture shown at the start and at the end.
     * The size of the picture is set when it is shown.
     */
    public ThemeSettings getViewport() {
        // Built once and cached; changing pictureRect later does not rebuild it.
        if (viewport == null && pictureRect != null) {
            viewport = new ThemeSettings();
            viewport.setStartArea(new ImageArea(pictureRect.getInitialRect()));
            // With no final rect the end equals the start, so the picture does not move.
            viewport.setEndArea(new ImageArea(StringUtils.isNotEmpty(pictureRect.getFinalRect())
                ? pictureRect.getFinalRect() : pictureRect.getInitialRect()));
            viewport.setMode(ColorMode.CUSTOM);
        }
        return viewport;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
