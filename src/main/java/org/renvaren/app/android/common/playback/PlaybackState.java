/*
 * Lists six playback states: prepared, and download, missing-file, I/O and already-playing cases.
 */
package org.renvaren.app.android.common.playback;

public enum PlaybackState {
    NONE,
    PREPARED,
    DOWNLOAD_NEEDED,
    FILE_NOT_FOUND,
    IO_ERROR,
    ALREADY_PLAYING
}
