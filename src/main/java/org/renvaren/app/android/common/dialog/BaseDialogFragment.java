package org.renvaren.app.android.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.LicensedActivity;
import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.util.ResourceStrings;

/**
 * Base for dialogs that need the host activity, project settings and translated strings.
 * hostActivity is held between onAttach(Activity) and onDetach().
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private boolean modal;
    private Activity hostActivity;
    private Project projectSettings;

    public BaseDialogFragment() {
        // Non-modal by default. The dialogs here call setModal(true) in onCreate(Bundle).
        this.modal = false;
        this.hostActivity = null;
        this.projectSettings = null;
    }

    /**
     * return a reference to the project settings
     */
    protected Project getProjectSettings() {
        // Cached on first use. That first call needs an attached host, because getAppContext
        // returns null otherwise.
        if (projectSettings == null)
            projectSettings = getAppContext().getProject();
        return projectSettings;
    }

    /**
     * return a reference to the application context or null if we don't have a context yet.
     */
    protected BaseApplication getAppContext() {
        return hostActivity != null ? (BaseApplication) hostActivity.getApplicationContext() : null;
    }

    public boolean isModal() {
        return modal;
    }

    /**
     * Returns a base web view for the dialog
     */
    protected BaseWebView createContentView() {
        return getAppContext().createWebView(getProjectSettings(), getActivity());
    }

    /**
     * return the color associated with the provided css section and property from the project settings
     */
    protected int getColor(String section, String property) {
        String colorProp = getProjectSettings().getSettings().getPropertyValue(section, property);
        // Color.parseColor accepts #RRGGBB, #AARRGGBB and some color names, and throws
        // IllegalArgumentException for other values.
        return Color.parseColor(colorProp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    /**
     * convenience method for showing an information alert
     */
    protected void showAlert(String title, String message) {
        ((LicensedActivity)getActivity()).showAlert(title, message);
    }

    /**
     * Converts density-independent pixels into pixels.
     */
    protected int dpToPx(int dp) {
        return ColorParser.dpToPx(hostActivity, dp);
    }

    /**
     * Return the value of a resource string; used for translations.
     */
    protected String translate(String sStringName) {
        return ResourceStrings.INSTANCE.getString(sStringName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // projectSettings stays cached after this.
        hostActivity = null;
    }

    /**
     * Indicate whether the user needs to interact with this dialog.
     */
    public void setModal(boolean flag) {
        this.modal = flag;
    }
}
