/*
 * Lets the user zoom a picture by pinching and move it by dragging, all through one Matrix applied
 * in MATRIX scale mode. A new bitmap or view size resets the matrix so the whole picture fits,
 * centred; pinches post clamped scale changes around the fingers' focus, and drags post
 * translations only while zoomed in. The field scale is the zoom relative to the fitted size.
 */
package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose picture can be zoomed by pinching (from its fitted size up to four times)
 * and moved by dragging.
 */
public class TouchImageView extends ImageView
{
	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float factor = detector.getScaleFactor();
				float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
				// The factor actually applied after clamping: at scale 3.5 a pinch factor of 1.5
				// would reach 5.25, which is clamped to 4, so 4 / 3.5 ≈ 1.14 is applied.
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		scale = 1f;
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		scale = 1f;
		fitImage();
	}

	/**
	 * Fits the whole picture into the view, centred.
	 */
	private void fitImage()
	{
		matrix.reset();
		if (getDrawable() != null && getWidth() > 0 && getHeight() > 0)
		{
			int dw = getDrawable().getIntrinsicWidth();
			int dh = getDrawable().getIntrinsicHeight();
			if (dw > 0 && dh > 0)
			{
				// The smaller ratio makes both sides fit: a 1000x500 picture in a 500x500 view
				// gets 0.5, becomes 500x250, and is moved down 125 pixels to be centred.
				float fit = Math.min((float)getWidth() / dw, (float)getHeight() / dh);
				matrix.postScale(fit, fit);
				matrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
			}
		}
		setImageMatrix(matrix);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag moves the picture only while it is zoomed in
				if (!scaleDetector.isInProgress() && scale > 1f)
				{
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					setImageMatrix(matrix);
				}
				// Updated on every move, so each drag step is measured from the last event, even
				// after a pinch.
				last.set(event.getX(), event.getY());
				break;
		}
		return true;
	}
}
