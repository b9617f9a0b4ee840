package org.renvaren.app.android.common.components;

/**
 * Told when an ObservableScrollView scrolls.
 */
public interface ScrollViewListener
{
	/**
	 * Positions are in pixels: the new scroll offsets x, y and the previous oldx, oldy.
	 */
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
