package org.renvaren.app.android.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours and sizes for the screens: parsing colours, converting dp to pixels, the size of the
 * screen, re-colouring pictures.
 */
public class ColorParser
{
	/**
	 * Parses a colour: "#rrggbb", "#aarrggbb" or a name such as "red".
	 *
	 * @param value the colour text
	 * @param defaultColor the colour returned when the text is empty or not a colour
	 * @return the colour
	 */
	public static int parseColor(String value, int defaultColor)
	{
		// Null and blank text both fall back to the default. Trimming lets " red " parse.
		if (value == null || value.trim().length() == 0)
			return defaultColor;
		try
		{
			return Color.parseColor(value.trim());
		}
		catch (IllegalArgumentException e)
		{
			// Color.parseColor throws this for unknown names and malformed hex.
			return defaultColor;
		}
	}

	/**
	 * Converts density-independent pixels into pixels.
	 *
	 * @param context the context
	 * @param dp the size in dp
	 * @return the size in pixels
	 */
	public static int dpToPx(Context context, int dp)
	{
		// The cast drops the fraction, so 25 dp at density 1.5 gives 37 pixels.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Gets the width of the screen that the app can use.
	 *
	 * @param context the context
	 * @return the width in pixels
	 */
	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Gets the height of the screen that the app can use.
	 *
	 * @param context the context
	 * @return the height in pixels
	 */
	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Gets the real width of the display, bars included.
	 *
	 * @param activity the activity
	 * @return the width in pixels
	 */
	public static int getDisplayWidth(Activity activity)
	{
		return getDisplaySize(activity).x;
	}

	/**
	 * Gets the real height of the display, bars included.
	 *
	 * @param activity the activity
	 * @return the height in pixels
	 */
	public static int getDisplayHeight(Activity activity)
	{
		return getDisplaySize(activity).y;
	}

	private static Point getDisplaySize(Activity activity)
	{
		Point size = new Point();
		// getRealSize counts the status and navigation bars, unlike the display metrics used
		// above.
		activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		return size;
	}

	/**
	 * Replaces a colour in a (mutable) bitmap with another colour. Pixels whose red, green and
	 * blue are each within the tolerance of the colour are replaced; their alpha is kept.
	 *
	 * @param bitmap the bitmap
	 * @param fromColor the colour to replace
	 * @param toColor the new colour
	 * @param tolerance the tolerance (0 for the exact colour)
	 */
	public static void replaceColor(Bitmap bitmap, int fromColor, int toColor, int tolerance)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// There is one int for each pixel, so a 1000 × 1000 bitmap needs four megabytes here.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int red = Color.red(fromColor);
		int green = Color.green(fromColor);
		int blue = Color.blue(fromColor);
		// Only the new colour's red, green and blue are used; each pixel keeps its own alpha.
		int newColor = toColor & 0x00FFFFFF;
		for (int i = 0; i < pixels.length; i++)
		{
			int pixel = pixels[i];
			// Alpha isn't compared, so transparent pixels of a matching colour change too. With
			// tolerance 10, a from colour of (200, 100, 50) matches (205, 95, 60) but not (211,
			// 100, 50).
			if (Math.abs(Color.red(pixel) - red) <= tolerance
					&& Math.abs(Color.green(pixel) - green) <= tolerance
					&& Math.abs(Color.blue(pixel) - blue) <= tolerance)
			{
				pixels[i] = (pixel & 0xFF000000) | newColor;
			}
		}
		// setPixels throws IllegalStateException on an immutable bitmap.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Sets the colour of the status bar (Lollipop and above).
	 *
	 * @param window the window
	 * @param color the colour
	 */
	@SuppressLint("NewApi")
	public static void setStatusBarColor(Window window, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Without this flag, the window doesn't draw the status bar colour.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
}
