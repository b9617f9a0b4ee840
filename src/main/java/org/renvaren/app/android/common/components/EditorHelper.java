package org.renvaren.app.android.common.components;

import android.widget.EditText;

/**
 * Helps the page with its text editor.
 */
public class EditorHelper
{
	private EditText editor;

	public EditorHelper(EditText editor)
	{
		this.editor = editor;
	}

	/**
	 * Puts the cursor and the view back at the start of the text, after new text was loaded.
	 */
	public void reset()
	{
		// Scrolling after setting the cursor leaves the view at the top, whatever setSelection
		// scrolled to.
		editor.setSelection(0);
		editor.scrollTo(0, 0);
	}
}
