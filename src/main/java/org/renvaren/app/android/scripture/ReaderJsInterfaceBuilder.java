/*
 * Connects a chapter page's script to its ChapterPage. Verse and section-heading positions, the
 * signal that verse positions are complete, and scroll requests are passed through as the strings
 * the script sent. Each call runs later as a posted Runnable, not during the script call itself.
 */
package org.renvaren.app.android.scripture;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.renvaren.app.android.scripture.audio.ChapterPage;

/**
 * Builds the object that a chapter page's scripts reach as "JsInterface". The page calls it on
 * the web view's own thread, so each call is handed on to the UI thread.
 */
public class ReaderJsInterfaceBuilder
{
	/**
	 * Returns a new bridge on each call, bound to the one activity and page given.
	 */
	public Object build(Activity activity, ChapterPage page)
	{
		return new ReaderJsInterface(activity, page);
	}

	public static class ReaderJsInterface
	{
		private final Activity activity;
		private final ChapterPage page;

		public ReaderJsInterface(Activity activity, ChapterPage page)
		{
			this.activity = activity;
			this.page = page;
		}

		/**
		 * Each call posts its own Runnable, so recorded positions reach the page in the order the
		 * script sent them, ahead of a later finishedUpdatingVersePositions.
		 */
		@JavascriptInterface
		public void addVersePosition(final String id, final String yTop, final String yBottom)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					page.recordVersePosition(id, yTop, yBottom);
				}
			});
		}

		@JavascriptInterface
		public void finishedUpdatingVersePositions()
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					page.markVersePositionsReady();
				}
			});
		}

		@JavascriptInterface
		public void addSectionHeadingPosition(final String id, final String yTop, final String yBottom)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					page.addSectionHeadingPosition(id, yTop, yBottom);
				}
			});
		}

		@JavascriptInterface
		public void scrollToYPos(final String yTop, final String yBottom)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					page.scrollToYPos(yTop, yBottom);
				}
			});
		}
	}
}
