package org.renvaren.app.android.scripture;

import android.os.Bundle;

import org.renvaren.app.android.common.DelegatingPreferenceActivity;

/**
 * The settings screen: the reader's colour theme and text size, kept in the app's preferences,
 * which the reading screen applies when it comes back.
 */
public class ScriptureSettingsActivity extends DelegatingPreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The file name must be set before the preferences are loaded, so they are read and
		// written in "pref".
		getPreferenceManager().setSharedPreferencesName("pref");
		addPreferencesFromResource(R.xml.settings);
	}
}
