package org.renvaren.app.android.scripture.components;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An editor for USFM text, which shows the markers (\c, \v, \f ... \f*) in another colour.
 */
public class UsfmEditor extends EditText
{
	/**
	 * Backslash, optional "+" for nested markers, letters, optional digits, optional closing "*":
	 * e.g. \v, \q1, \f*, \+nd*.
	 */
	private static final Pattern MARKER = Pattern.compile("\\\\\\+?[A-Za-z]+[0-9]*\\*?");

	public UsfmEditor(Context context)
	{
		super(context);
	}

	public UsfmEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Colours the markers of the current text again, after the text has changed.
	 */
	public void refresh()
	{
		Editable text = getText();
		// All colour spans are removed first, so text that is no longer a marker loses its colour.
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
			text.removeSpan(span);
		// Markers take the theme's link colour.
		int color = getLinkTextColors().getDefaultColor();
		Matcher matcher = MARKER.matcher(text);
		while (matcher.find())
			text.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
