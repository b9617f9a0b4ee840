package org.renvaren.app.android.scripture.playback;

/**
 * The state of the audio player: OFF until a chapter's audio has been loaded, then PLAYING or
 * PAUSED; as repeat mode, REPEAT_CHAPTER when the chapter starts again at its end.
 */
public enum PlaybackMode {
    OFF,
    PLAYING,
    PAUSED,
    /**
     * Only a repeat mode; getPlayMode returns OFF, PLAYING or PAUSED.
     */
    REPEAT_CHAPTER;
}
