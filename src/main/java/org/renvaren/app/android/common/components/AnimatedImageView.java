package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.flaviofaria.kenburnsview.KenBurnsView;

/**
 * An image view showing a moving picture (pan and zoom); taps and double taps go to its tap
 * listener.
 */
public class AnimatedImageView extends KenBurnsView
{
	private OnScreenTapListener tapListener = null;
	private GestureDetector gestureDetector;

	public AnimatedImageView(Context context)
	{
		super(context);
		// The listener is read at each tap, so one set after construction takes effect; with none,
		// taps are still consumed.
		gestureDetector = new GestureDetector(context, new TapGestureListener()
		{
			@Override
			protected OnScreenTapListener getListener()
			{
				return tapListener;
			}
		});
	}

	public void setOnScreenTapListener(OnScreenTapListener listener)
	{
		this.tapListener = listener;
	}

	/**
	 * Stops the animation for good: the picture stays where it is and no more transitions are
	 * reported.
	 */
	public void stop()
	{
		pause();
		setTransitionListener(null);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// All touches go to the detector, so the view reacts only to taps and double taps.
		return gestureDetector.onTouchEvent(event);
	}
}
