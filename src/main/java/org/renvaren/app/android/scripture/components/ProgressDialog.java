package org.renvaren.app.android.scripture.components;

import android.app.Activity;

/**
 * A progress dialog shown while a chapter is being prepared.
 */
public class ProgressDialog
{
	private android.app.ProgressDialog dialog;

	private ProgressDialog(android.app.ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Shows a new progress dialog.
	 *
	 * @param activity the activity showing it
	 * @return the dialog
	 */
	public static ProgressDialog show(Activity activity)
	{
		android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
		dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		// No progress value is known, so the bar only animates.
		dialog.setIndeterminate(true);
		// Back cannot close it; only dismiss() does.
		dialog.setCancelable(false);
		dialog.show();
		return new ProgressDialog(dialog);
	}

	public void dismiss()
	{
		// Dismissing only a showing dialog makes a second call harmless.
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
