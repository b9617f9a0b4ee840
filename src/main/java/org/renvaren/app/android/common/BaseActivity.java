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
		// The preferences belong to the application, so every activity reads and writes the same
		// ones.
		return getBaseApplication().getPreferences();
	}

	/* (non-Javadoc)
	 * @see org.renvaren.app.android.common.LicensedActivity#getAppDelegate()
	 */
	@Override
	protected ActivityDelegate getAppDelegate()
	{
		// Created on first use and then kept, so every caller gets the same delegate and a
		// subclass's stop() acts on what it holds.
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
	public int getPageWidth()
	{
		return getScreenWidth();
	}

	/**
	 * Gets the height that a page lays out its text in.
	 *
	 * @return the height in pixels
	 */
	public int getPageHeight()
	{
		// The action bar's height is taken off the screen; e.g. a 1920-pixel screen with a
		// 168-pixel bar leaves 1752.
		return getScreenHeight() - getActionBarHeight();
	}
}
