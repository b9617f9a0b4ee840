package org.renvaren.app.android.common.components;

/**
 * Told when the user has changed the font size of the text (by pinching or with the font-size popup).
 */
public interface OnFontSizeChangedListener
{
	/**
	 * Called after the size has changed, so the new size can be read.
	 */
	void onFontSizeChanged();
}
