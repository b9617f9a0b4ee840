package org.renvaren.app.android.common.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A web view for the app's own screens (contents screens, footnote popups). Tapped links go to
 * its link handler.
 */
public class AppWebView extends BaseWebView
{
	/**
	 * A handler that does nothing, so links tapped before one is set are ignored.
	 */
	private WebLinkHandler linkHandler = new WebLinkHandler();

	public AppWebView(Context context)
	{
		super(context);
	}

	public AppWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setLinkHandler(WebLinkHandler handler)
	{
		this.linkHandler = handler;
	}

	/**
	 * Sets the web settings.
	 */
	public void applySettings()
	{
		initSettings();
	}

	/**
	 * Sets up the view for a popup: scroll bars always shown, links to the handler.
	 */
	public void setupForPopup()
	{
		// Scroll bars stay visible so a long popup shows that it scrolls.
		setScrollbarFadingEnabled(false);
		setupLinks();
	}

	/**
	 * Sets up the view for a contents screen: links to the handler.
	 */
	public void setupForContents()
	{
		setupLinks();
	}

	private void setupLinks()
	{
		// The handler is read at the time of the tap, so it can be set after this
		setListener(new JsWebViewListener()
		{
			@Override
			public void onLinkClicked(String url)
			{
				linkHandler.onClicked();
				linkHandler.onLinkClicked(url);
			}
		});
		// The client is what passes tapped links to this listener.
		initClients();
	}
}
