package org.renvaren.app.android.common.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view that the application creates for its dialogs (see BaseApplication.createWebView);
 * an app can return a subclass of it there.
 */
public class CustomisedWebView extends BaseWebView
{
	/**
	 * Both constructors only pass on to BaseWebView; this class adds no behaviour of its own.
	 */
	public CustomisedWebView(Context context)
	{
		super(context);
	}

	public CustomisedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
