package org.renvaren.app.android.common.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes the taps and double taps that a gesture detector recognises to an OnScreenTapListener.
 */
abstract class TapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	protected abstract OnScreenTapListener getListener();

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Needed for the detector to see the rest of the gesture
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// With no listener, the tap is still consumed.
		if (getListener() != null)
			getListener().onScreenTap();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		if (getListener() != null)
			getListener().onScreenDoubleTap();
		return true;
	}
}
