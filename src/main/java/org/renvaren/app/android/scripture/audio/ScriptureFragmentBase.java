/*
 * A base class for dialog fragments reaches the scripture application through the attached
 * activity. It caches the project after its first lookup and supplies web views and the playback
 * controller.
 */
package org.renvaren.app.android.scripture.audio;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.dialog.BaseDialogFragment;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.playback.PlaybackController;
import org.renvaren.app.lib.model.Project;

public abstract class ScriptureFragmentBase extends BaseDialogFragment {
    private Project project;

    protected ScriptureApplication getScriptureApp()
    {
        // Needs an attached activity, since getActivity() is dereferenced directly.
        return (ScriptureApplication) getActivity().getApplicationContext();
    }

    protected PlaybackController getPlaybackController() {
        ScriptureApplication app = getScriptureApp();
        return (app != null ? app.getPlaybackController() : null);
    }

    /**
     * Creates a web view for the dialog's content.
     */
    protected AppWebView createWebView() {
        return new AppWebView(getActivity());
    }

    /**
     * Only a modal dialog dims what is behind it.
     */
    protected boolean isBackgroundDimmed() {
        return isModal();
    }

    protected Project getProject()
    {
        // Looks up the project only while the field is null; afterwards the cached value is
        // returned.
        if (project == null)
        {
            project = (getScriptureApp() != null ? getScriptureApp().getProject() : null);
        }
        return project;
    }
}
