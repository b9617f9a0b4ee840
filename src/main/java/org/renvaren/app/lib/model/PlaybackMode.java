package org.renvaren.app.lib.model;

/**
 * How a page's audio starts: from its own files, from its own file, or going on from the previous
 * page's audio.
 */
public enum PlaybackMode {
    /**
     * Track starts in PLAY_TRACK until setPlaybackMode changes it.
     */
    PLAY_TRACK,
    PLAY_FILE,
    CONTINUE_FROM_PREVIOUS
}
