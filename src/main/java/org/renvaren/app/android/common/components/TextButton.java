package org.renvaren.app.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view used as a button (the cells of the selector, the symbol buttons of the search). It
 * keeps its own background colour, the first one given, so that a highlight can be undone.
 */
public class TextButton extends TextView
{
	/**
	 * 0 is a valid colour, so a separate flag records whether one was set.
	 */
	private int backColor = 0;
	private boolean hasBackColor = false;

	public TextButton(Context context)
	{
		super(context);
	}

	public TextButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		// Later colours (a highlight) are shown but don't replace the button's own colour
		if (!hasBackColor)
		{
			backColor = color;
			hasBackColor = true;
		}
		super.setBackgroundColor(color);
	}

	/**
	 * Gets the button's own background colour.
	 *
	 * @return the colour
	 */
	public int getBackColor()
	{
		// 0 until a background colour has been set.
		return backColor;
	}
}
