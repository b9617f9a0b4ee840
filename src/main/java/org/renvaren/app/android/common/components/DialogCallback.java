package org.renvaren.app.android.common.components;

/**
 * Called when the user has closed a message dialog.
 */
public interface DialogCallback
{
	/**
	 * Runs after the user closes the dialog, not when it opens.
	 */
	void onComplete();
}
