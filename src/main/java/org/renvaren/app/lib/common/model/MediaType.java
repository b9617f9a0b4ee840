/*
 * Lists the media types the app knows and derives one from a file name's extension, comparing
 * case-insensitively. isImage treats only PNG, JPEG and TIFF as images, and isImageFile chains the
 * two checks.
 */
package org.renvaren.app.lib.common.model;

import org.renvaren.app.lib.common.util.StringUtils;

public enum MediaType {
    NONE,
    HTML,
    JAVASCRIPT,
    CSS,
    IMAGE_PNG,
    IMAGE_JPEG,
    IMAGE_TIFF,
    FONT_TTF,
    MEDIA_MP3,
    MEDIA_3GP,
    MEDIA_OGG,
    MEDIA_WAV;


    public static MediaType fromExtension(String fname) {
        // Starts as NONE, which is returned for any extension not listed below.
        MediaType type = MediaType.NONE;
        String ext = StringUtils.getExtension(fname);
        if (ext.equalsIgnoreCase("png")) {
            type = MediaType.IMAGE_PNG;
        } else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
            type = MediaType.IMAGE_JPEG;
        } else if (ext.equalsIgnoreCase("css")) {
            type = MediaType.CSS;
        } else if (ext.equalsIgnoreCase("js")) {
            type = MediaType.JAVASCRIPT;
        } else if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm") ||
                ext.equalsIgnoreCase("xhtml")) {
            type = MediaType.HTML;
        } else if (ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff")) {
            type = MediaType.IMAGE_TIFF;
        } else if (ext.equalsIgnoreCase("ttf")) {
            type = MediaType.FONT_TTF;
        } else if (ext.equalsIgnoreCase("mp3")) {
            type = MediaType.MEDIA_MP3;
        } else if (ext.equalsIgnoreCase("3gp")) {
            type = MediaType.MEDIA_3GP;
        } else if (ext.equalsIgnoreCase("ogg")) {
            type = MediaType.MEDIA_OGG;
        } else if (ext.equalsIgnoreCase("wav")) {
            type = MediaType.MEDIA_WAV;
        }

        return type;
    }

    /**
     * Font, audio, markup and script types all give false, as does NONE.
     */
    public static boolean isImage(MediaType type) {
        return type == MediaType.IMAGE_PNG || type == MediaType.IMAGE_JPEG || type == MediaType.IMAGE_TIFF;
    }

    public static boolean isImageFile(String fileName) {
        return isImage(fromExtension(fileName));
    }
}
