package org.branonix.iiztox;

import org.renvaren.app.android.scripture.ScriptureApplication;

/**
 * The Class AppApplication.
 */
public class AppApplication extends ScriptureApplication {
}
