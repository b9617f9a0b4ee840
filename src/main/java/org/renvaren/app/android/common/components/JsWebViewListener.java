package org.renvaren.app.android.common.components;

/**
 * Receives what happens in a BaseWebView: scrolling, a change of the content's height, a tapped
 * link and the end of loading. Subclasses override the calls they need.
 */
public class JsWebViewListener
{
	/**
	 * Empty defaults let BaseWebView call every method without checking.
	 */
	public void onScrollChanged()
	{
	}

	public void onContentResized()
	{
	}

	public void onLinkClicked(String url)
	{
	}

	public void onContentLoaded()
	{
	}
}
