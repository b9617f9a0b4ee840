package org.renvaren.app.android.common.components;

/**
 * Told when the user has changed the text in the editor.
 */
public interface OnTextChangedListener
{
	/**
	 * Carries no text; the listener reads the editor itself.
	 */
	void onTextChanged();
}
