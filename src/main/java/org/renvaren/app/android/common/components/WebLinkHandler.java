package org.renvaren.app.android.common.components;

/**
 * Handles the links tapped in an AppWebView: onClicked() is called first, for any link, then
 * onLinkClicked(url) with the link's URL. Subclasses override the calls they need.
 */
public class WebLinkHandler
{
	/**
	 * Empty defaults, so a plain handler ignores taps.
	 */
	public void onClicked()
	{
	}

	public void onLinkClicked(String url)
	{
	}
}
