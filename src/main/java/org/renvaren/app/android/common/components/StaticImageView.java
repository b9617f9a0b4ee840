/*
 * Shows a still picture and turns touches into single and double taps: every touch event goes to a
 * gesture detector whose TapGestureListener forwards the recognised taps to the tap listener.
 */
package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view showing a still picture; taps and double taps go to its tap listener.
 */
public class StaticImageView extends ImageView
{
	private OnScreenTapListener tapListener = null;
	private GestureDetector gestureDetector;

	public StaticImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new TapGestureListener()
		{
			@Override
			protected OnScreenTapListener getListener()
			{
				// Read at each tap, so a listener set or cleared after construction still takes
				// effect; null means taps are dropped.
				return tapListener;
			}
		});
	}

	public void setOnScreenTapListener(OnScreenTapListener listener)
	{
		this.tapListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}
}
