package org.renvaren.app.android.common.components;

/**
 * Told when the user taps or double-taps the page.
 */
public interface OnScreenTapListener
{
	/**
	 * A single tap arrives only once it is sure that no double tap follows.
	 */
	void onScreenTap();

	void onScreenDoubleTap();
}
