/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package org.renvaren.app.android.scripture.playback;

public class AudioPathUpdater {
}
