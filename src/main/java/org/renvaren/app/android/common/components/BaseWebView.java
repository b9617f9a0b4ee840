package org.renvaren.app.android.common.components;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that shows HTML made by the app. Tapped links and the end of loading go through its
 * WebViewClient to the listener; scrolling and a change of the content's height go to it too.
 */
public class BaseWebView extends WebView
{
	/** Relative links and pictures are found in the app's assets. */
	public static final String BASE_URL = "file:///android_asset/";

	/**
	 * A listener that does nothing, so events before setup() are dropped.
	 */
	private JsWebViewListener listener = new JsWebViewListener();
	private Object jsInterface = null;
	private String jsInterfaceName = null;
	private int contentHeight = 0;

	public BaseWebView(Context context)
	{
		super(context);
	}

	public BaseWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Sets the listener and the object that the page's scripts reach under the given name.
	 * Call prepare() and completeSetup() after this.
	 *
	 * @param listener the listener
	 * @param jsInterface the JavaScript interface
	 * @param name the name of the interface in JavaScript
	 */
	public void setup(JsWebViewListener listener, Object jsInterface, String name)
	{
		setListener(listener);
		this.jsInterface = jsInterface;
		this.jsInterfaceName = name;
	}

	/**
	 * Applies the settings, before the touch handling is set up.
	 */
	public void prepare()
	{
		initSettings();
	}

	/**
	 * Adds the JavaScript interface given to setup and the clients.
	 */
	@SuppressLint("JavascriptInterface")
	public void completeSetup()
	{
		// Without an object from setup(), no interface is added.
		if (jsInterface != null)
			addJavascriptInterface(jsInterface, jsInterfaceName);
		initClients();
	}

	public void setListener(JsWebViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Sets the web settings: scripts on, no zoom controls.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initSettings()
	{
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setSupportZoom(false);
	}

	/**
	 * Sets the client that passes tapped links and the end of loading to the listener.
	 */
	public void initClients()
	{
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every link goes to the listener; the view never navigates by itself.
				listener.onLinkClicked(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Called after every load, clear() included, so the listener hears of empty pages
				// too.
				listener.onContentLoaded();
			}
		});
	}

	/**
	 * Shows the HTML, with relative links and pictures taken from the assets.
	 *
	 * @param html the HTML
	 */
	public void loadHtml(String html)
	{
		// The base URL lets relative paths like "images/page1.png" resolve inside the assets; no
		// history URL is given.
		loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
	}

	/**
	 * Shows an empty page.
	 */
	public void clear()
	{
		loadHtml("");
	}

	public void evaluateScript(String script)
	{
		// The script's result is not used, so no callback is given.
		evaluateJavascript(script, null);
	}

	public int getScrollYPosition()
	{
		return getScrollY();
	}

	/**
	 * Scrolls to a vertical position.
	 *
	 * @param y the position in pixels
	 * @param animate true to scroll smoothly
	 */
	public void scrollToY(int y, boolean animate)
	{
		if (animate)
			ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(300).start();
		else
			scrollTo(getScrollX(), y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Called for every scroll, including the ones scrollToY makes.
		listener.onScrollChanged();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The content's height is known only once it has been laid out and drawn
		int height = getContentHeight();
		// onDraw runs often; the listener is told only when the height changes, including the
		// first non-zero height.
		if (height != contentHeight)
		{
			contentHeight = height;
			listener.onContentResized();
		}
	}
}
