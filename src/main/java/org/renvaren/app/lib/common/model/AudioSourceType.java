/*
 * Kinds of audio source; PlaybackController offers a download only for DOWNLOAD.
 */
package org.renvaren.app.lib.common.model;

public enum AudioSourceType {
    FCBH, DOWNLOAD, FOLDER;
}
