package org.renvaren.app.android.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.FontLoader;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.util.ResourceStrings;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * Base for the app's fragments: the host activity, sizes in pixels, styles, translated strings
 * and web views.
 */
public class BaseFragment extends Fragment
{
	/** Host activity, or null when detached. */
	protected Activity hostActivity = null;

	/** The context (the host activity), or null when detached. */
	protected Context context = null;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Both fields follow the attachment and are null from onDetach until the next onAttach.
		hostActivity = activity;
		context = activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		hostActivity = null;
		context = null;
	}

	/**
	 * Gets ready to build the view: takes the host activity again when the fragment has been
	 * detached and attached since.
	 */
	protected void setUpFragment()
	{
		// Refills only when null; getActivity() is itself null if the fragment is not attached.
		if (hostActivity == null)
		{
			hostActivity = getActivity();
			context = hostActivity;
		}
	}

	/**
	 * Creates a web view for the fragment's content.
	 *
	 * @return the web view
	 */
	protected AppWebView createWebView()
	{
		// Built on getActivity(), not hostActivity, so it does not depend on setUpFragment having
		// run.
		return new AppWebView(getActivity());
	}

	/**
	 * Converts density-independent pixels into pixels.
	 *
	 * @param dp the size in dp
	 * @return the size in pixels
	 */
	protected int dpToPx(int dp)
	{
		// Uses hostActivity, so call this only while attached.
		return ColorParser.dpToPx(hostActivity, dp);
	}

	/**
	 * Gets a size from a style of the project, e.g. the width of "ui.search.buttons", in pixels.
	 *
	 * @param styleName the name of the style
	 * @param property the property, e.g. "width"
	 * @param defaultValue the size in dp used when the style gives none
	 * @return the size in pixels
	 */
	protected int getStyleDimensionPixels(String styleName, String property, int defaultValue)
	{
		// The first number of the value is taken as dp, e.g. "48px" still gives 48 dp; a result of
		// 0 or less uses the default.
		int value = StringUtils.getFirstNumber(getBaseProject().getConfig().getStyleProperty(styleName, property));
		return dpToPx(value > 0 ? value : defaultValue);
	}

	/**
	 * Shows the text of a view in the font of a style.
	 */
	public void applyStyle(Project project, TextView view, String styleName, Context context)
	{
		FontLoader.INSTANCE.setFont(project, view, styleName, context);
	}

	/**
	 * Return the value of a resource string; used for translations.
	 */
	protected String getResourceString(String key)
	{
		return ResourceStrings.INSTANCE.getString(key);
	}

	protected AssetManager getAssetManager()
	{
		// Null while detached, instead of failing.
		return hostActivity != null ? hostActivity.getAssets() : null;
	}

	private Project getBaseProject()
	{
		// Throws while detached, because hostActivity is then null.
		return ((BaseApplication)hostActivity.getApplicationContext()).getProject();
	}
}
