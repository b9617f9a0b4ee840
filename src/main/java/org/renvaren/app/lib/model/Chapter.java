package org.renvaren.app.lib.model;

import org.renvaren.app.lib.common.model.PictureRect;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A chapter of a book, or a page of a picture book: its number, the number it is shown with, its
 * HTML, picture and audio track.
 */
public class Chapter {
    private int number;
    private int id;
    private boolean cover;
    private String html;
    private String picture;
    private PictureRect pictureRect;
    private Track track;

    public Chapter(int number, int id) {
        this.number = number;
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public int getId() {
        return id;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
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

    public PictureRect getPictureRect() {
        return pictureRect;
    }

    public void setPictureRect(PictureRect pictureRect) {
        this.pictureRect = pictureRect;
    }

    public boolean hasPictureRect() {
        return pictureRect != null;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
