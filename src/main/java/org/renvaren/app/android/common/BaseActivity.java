package org.renvaren.app.android.common;

import android.content.SharedPreferences;

/**
 * The Class BaseActivity: an activity of the app, with the sizes that the pages lay out their
 * text and pictures in.
 */
public abstract class BaseActivity extends LicensedActivity
{
	/** The delegate. */
	private ActivityDelegate delegate = null;

	/** The split view flag: two panes shown one above the other. */
	private boolean splitView = false;

	/* (non-Javadoc)
	 * @see org.renvaren.app.android.common.LicensedActivity#getPreferences()
	 */
	@Override
	protected SharedPreferences getPreferences()
	{
		return getBaseApplication().getPreferences();
	}

	/* (non-Javadoc)
	 * @see org.renvaren.app.android.common.LicensedActivity#getAppDelegate()
	 */
	@Override
	protected ActivityDelegate getAppDelegate()
	{
		if (delegate == null)
			delegate = createAppDelegate();
		return delegate;
	}

	/**
	 * Creates the activity delegate; an activity that runs something to stop returns its own.
	 *
	 * @return the delegate
	 */
	protected ActivityDelegate createAppDelegate()
	{
		return new ActivityDelegate(this);
	}

	/**
	 * Checks if two panes are shown one above the other.
	 *
	 * @return true, if split view
	 */
	public boolean isSplitView()
	{
		return splitView;
	}

	/**
	 * Sets the split view flag.
	 *
	 * @param value true when two panes are shown one above the other
	 */
	protected void setSplitView(boolean value)
	{
		splitView = value;
	}

	/**
	 * Gets the width that a page lays out its text in.
	 *
	 * @return the width in pixels
	 */
	public int getTextSize()
	{
		return getScreenWidth();
	}

	/**
	 * Gets the height that a page lays out its text in.
	 *
	 * @return the height in pixels
	 */
	public int getLineSpacing()
	{
		return getScreenHeight() - getActionBarHeight();
	}

	/**
	 * Gets the width of the whole display, that a picture may take in landscape.
	 *
	 * @return the width in pixels
	 */
	public int getFontSize()
	{
		return getDisplayWidth();
	}

	/**
	 * Checks if the pictures are fitted to the width, as they are in portrait mode.
	 *
	 * @return true, if portrait
	 */
	public boolean isNightMode()
	{
		return isPortrait();
	}

	/**
	 * Gets the height of the bar above a picture in portrait mode.
	 *
	 * @return the height in pixels
	 */
	public int getDisplayStyle()
	{
		return getActionBarHeight();
	}

	/**
	 * Checks if the status bar takes room above the pages.
	 *
	 * @return true, if the status bar is shown
	 */
	public boolean isVerseNumbersShown()
	{
		return isStatusBarVisible();
	}

	/**
	 * Gets the room the status bar takes.
	 *
	 * @return the height in pixels
	 */
	public int getVerseNumberMode()
	{
		return getStatusBarHeight();
	}
}
