package org.renvaren.app.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Work that an activity hands on: the network check, and stopping what the activity runs when the
 * app may no longer be used (it has expired).
 */
public class ActivityDelegate
{
	/** The activity. */
	protected Activity activity;

	/**
	 * Keeps the activity so that a subclass's stop() can reach what the activity runs.
	 */
	public ActivityDelegate(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Checks whether a network connection is available.
	 *
	 * @param activity the activity
	 * @return true, if connected
	 */
	public static boolean isNetworkAvailable(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The manager may be null and there may be no active network; either counts as not
		// connected.
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * Stops what the activity runs. The base class runs nothing; an app whose activity plays
	 * audio returns a subclass that stops it.
	 */
	public void stop()
	{
	}
}
