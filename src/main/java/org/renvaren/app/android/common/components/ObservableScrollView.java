/*
 * Wraps a platform scroll view so that each change of scroll position is passed on, after the
 * platform's own handling, to at most one listener set with setScrollViewListener; the three
 * constructors only forward to the platform's.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that tells its listener when it scrolls.
 */
public class ObservableScrollView extends ScrollView
{
	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context)
	{
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener listener)
	{
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);
		// Without a listener, scrolling is handled by the platform alone.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
