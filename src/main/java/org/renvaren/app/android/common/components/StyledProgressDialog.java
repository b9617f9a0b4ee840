/*
 * Shows a progress dialog whose message text is put in a given typeface once the dialog starts.
 */
package org.renvaren.app.android.common.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A progress dialog whose message is shown in the given typeface.
 */
public class StyledProgressDialog extends ProgressDialog
{
	private Typeface typeface;

	public StyledProgressDialog(Context context, Typeface typeface)
	{
		super(context);
		this.typeface = typeface;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		TextView message = (TextView)findViewById(android.R.id.message);
		// Looked up in onStart, after the dialog has set up its content; without a typeface or a
		// message view the default font stays.
		if (message != null && typeface != null)
			message.setTypeface(typeface);
	}
}
