package org.renvaren.app.android.common.components;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws its text in the given typeface (e.g. a menu title in the project's font).
 */
public class TypefaceSpan extends MetricAffectingSpan
{
	private Typeface typeface;

	public TypefaceSpan(Typeface typeface)
	{
		this.typeface = typeface;
	}

	/**
	 * Measuring and drawing use the same typeface, so the measured width matches what is drawn.
	 */
	@Override
	public void updateMeasureState(TextPaint paint)
	{
		apply(paint);
	}

	@Override
	public void updateDrawState(TextPaint paint)
	{
		apply(paint);
	}

	private void apply(Paint paint)
	{
		paint.setTypeface(typeface);
	}
}
