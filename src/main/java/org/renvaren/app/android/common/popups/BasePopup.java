package org.renvaren.app.android.common.popups;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.renvaren.app.android.common.FontLoader;
import org.renvaren.app.android.common.components.OnFontSizeChangedListener;
import org.renvaren.app.android.common.components.TextButton;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.common.util.ResourceStrings;
import org.renvaren.app.lib.scripture.config.ReaderConfig;

/**
 * Base for popup windows shown below a button: cells styled from the project, and the font-size
 * popup with its seek bar (the layout and seek bar ids come from the subclass).
 */
public abstract class BasePopup
{
	private Activity activity;
	private Project project;
	private View clickedButton;
	private PopupWindow popupWindow = null;
	private int scrollHeight = 0;

	public BasePopup(Activity activity, Project project, View clickedButton)
	{
		this.activity = activity;
		this.project = project;
		this.clickedButton = clickedButton;
	}

	/**
	 * Gets the id of the layout of the font-size popup.
	 */
	protected abstract int getFontSizeLayoutId();

	/**
	 * Gets the id of the seek bar in the font-size popup.
	 */
	protected abstract int getSeekBarId();

	protected Context getContext()
	{
		return activity;
	}

	protected ReaderConfig getAppSettings()
	{
		return project.getConfig();
	}

	/**
	 * Converts density-independent pixels into pixels.
	 */
	protected int dp(int value)
	{
		// The cast drops the fraction. For example, 25 dp at a density of 1.5 is 37.5 pixels,
		// which gives 37.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				activity.getResources().getDisplayMetrics());
	}

	/**
	 * Return the value of a resource string; used for translations.
	 */
	protected String translate(String key)
	{
		return ResourceStrings.INSTANCE.getString(key);
	}

	protected int getBackgroundColor()
	{
		// When the colour is unset or can't be parsed, the popup background is white.
		return ColorParser.parseColor(getAppSettings().getStyleProperty("ui.selector", "background-color"), Color.WHITE);
	}

	/**
	 * Gets the colour of a cell under the finger.
	 */
	protected int getHighlightColor()
	{
		return ColorParser.parseColor(getAppSettings().getStyleProperty("ui.selector.highlight", "background-color"), Color.LTGRAY);
	}

	/**
	 * Applies the font, font size and colours of a style to a view.
	 */
	protected void applyStyle(TextView view, Style style)
	{
		Typeface typeface = FontLoader.INSTANCE.getTypeface(activity, project, style);
		view.setTypeface(typeface, FontLoader.INSTANCE.getTypefaceStyle(project, style));
		int fontSize = style.getInt("font-size");
		// A font size of 0 or below leaves the view's own text size.
		if (fontSize > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		String color = getAppSettings().getStyleValue(style, "color");
		// Without a usable colour, the view keeps the text colour it has now.
		view.setTextColor(ColorParser.parseColor(color, view.getCurrentTextColor()));
		String backColor = getAppSettings().getStyleValue(style, "background-color");
		// Without a background colour, the view keeps whatever background it already has.
		if (backColor != null && backColor.length() > 0)
			view.setBackgroundColor(ColorParser.parseColor(backColor, Color.TRANSPARENT));
	}

	/**
	 * Creates a cell for a grid or list row.
	 *
	 * @param width the width of the cell
	 * @param height the height of the cell
	 * @param border the margin around the cell
	 * @param padding the padding at the sides of the text
	 * @param direction 0 for a row of a LinearLayout, 1 for a right-to-left row of a RelativeLayout
	 * @return the cell
	 */
	protected TextButton createCell(int width, int height, int border, int padding, int direction)
	{
		TextButton cell = new TextButton(activity);
		ViewGroup.MarginLayoutParams params;
		// The parameters must suit the layout the cell goes into. Any direction other than 1 gives
		// LinearLayout parameters.
		if (direction == 1)
			params = new RelativeLayout.LayoutParams(width, height);
		else
			params = new LinearLayout.LayoutParams(width, height);
		// The border is a margin on all four sides, so a cell takes its width plus twice the
		// border. A width of 100 with a border of 2 fills 104.
		params.setMargins(border, border, border, border);
		cell.setLayoutParams(params);
		// Padding is only at the sides; Gravity.CENTER centres the text vertically.
		cell.setPadding(padding, 0, padding, 0);
		cell.setGravity(Gravity.CENTER);
		cell.setSingleLine();
		return cell;
	}

	/**
	 * Shows a view in a popup window below the button that opened it. The window is at least as
	 * high as the scroll height set before.
	 *
	 * @param view the content
	 * @param width the width
	 * @param height the height, or ViewGroup.LayoutParams.WRAP_CONTENT
	 * @param topPadding the gap below the button
	 */
	protected void showPopup(View view, int width, int height, int topPadding)
	{
		// A WRAP_CONTENT height (below 0) is kept as it is
		popupWindow = new PopupWindow(view, width, height >= 0 ? Math.max(height, scrollHeight) : height, true);
		// A background lets a touch outside the window close it
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The window was made focusable, so it takes key events and Back dismisses it. Touches
		// outside also close it.
		popupWindow.setOutsideTouchable(true);
		// The window opens at the button's left edge, topPadding pixels below its bottom edge.
		popupWindow.showAsDropDown(clickedButton, 0, topPadding);
	}

	/**
	 * Sets the height that a second, scrolling page of the popup needs; a shown popup grows to it.
	 *
	 * @param height the height in pixels
	 */
	protected void setScrollHeight(int height)
	{
		scrollHeight = height;
		// This only grows a window that is showing; a smaller height never shrinks it. With no
		// window shown, the height waits for the next showPopup.
		if (popupWindow != null && popupWindow.isShowing() && height > popupWindow.getHeight())
			popupWindow.update(popupWindow.getWidth(), height);
	}

	public void dismiss()
	{
		// This does nothing before any popup has been shown.
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	/**
	 * Shows the font-size popup: moving its seek bar changes the font size of the text and tells
	 * the activity (an OnFontSizeChangedListener).
	 */
	public void showFontSizePopup()
	{
		View view = LayoutInflater.from(activity).inflate(getFontSizeLayoutId(), null);
		SeekBar seekBar = (SeekBar)view.findViewById(getSeekBarId());
		final ReaderConfig config = getAppSettings();
		final int minimum = config.getMinFontSize();
		// The seek bar counts from the minimum. With sizes 12 to 40 its maximum is 28, and a size
		// of 18 puts it at 6.
		seekBar.setMax(config.getMaxFontSize() - minimum);
		seekBar.setProgress(config.getFontSize() - minimum);
		// The listener is set after setProgress. This way, placing the thumb at the saved size
		// doesn't write the size back or call the activity.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				// Every change is stored, whether the user made it or not.
				config.setFontSize(minimum + progress);
				// An activity that isn't a listener only gets the new size in the config.
				if (activity instanceof OnFontSizeChangedListener)
					((OnFontSizeChangedListener)activity).onFontSizeChanged();
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
			}
		});
		view.setBackgroundColor(getBackgroundColor());
		// The width is at most 320 dp and never wider than the screen. At density 2 on a 600-pixel
		// screen, 640 gives way to 600. The window sits 3 pixels below the button.
		showPopup(view, Math.min(dp(320), ColorParser.getScreenWidth(activity)), ViewGroup.LayoutParams.WRAP_CONTENT, 3);
	}
}
