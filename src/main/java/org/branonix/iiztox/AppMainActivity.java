package org.branonix.iiztox;

import org.renvaren.app.android.scripture.ScriptureActivity;

/**
 * This is the main activity for the application.
 */
public class AppMainActivity extends ScriptureActivity {
}
