package org.renvaren.app.android.common.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import org.renvaren.app.android.common.util.ColorParser;

/**
 * Sizes for laying out views.
 */
public class GraphicsHelper
{
	public static int getScreenWidth(Context context)
	{
		return ColorParser.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context)
	{
		return ColorParser.getScreenHeight(context);
	}

	/**
	 * Makes the text of a view fit into the given width, by making its text size smaller where
	 * the text is too wide.
	 *
	 * @param view the view, with its text and text size set
	 * @param width the width in pixels
	 */
	public static void setContentWidth(TextView view, int width)
	{
		// This is a copy, so measuring at smaller sizes leaves the view's own paint alone.
		TextPaint paint = new TextPaint(view.getPaint());
		String text = view.getText().toString();
		float size = view.getTextSize();
		// The size shrinks one pixel at a time, never below 1. The text is measured as a single
		// line, without padding.
		while (size > 1 && paint.measureText(text) > width)
		{
			size--;
			paint.setTextSize(size);
		}
		// The size is set in pixels because getTextSize returns pixels; sp would apply the font
		// scale a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
