package org.branonix.iiztox;

import org.renvaren.app.android.scripture.ScriptureSettingsActivity;

/**
 * This is the main settings activity for the application.
 */
public class AppSettingsActivity extends ScriptureSettingsActivity {
}
