/*
 * A base class gives fragments access to the scripture application: it looks up and caches the
 * project, reads text settings, reaches the playback controller and its media players, and asks
 * the host activity for layout measurements. Many getters return null, false, 0 or
 * PlaybackMode.OFF when the activity, application or controller is missing. The getters from
 * getDisplayWidth on cast getActivity() directly. The host activity must implement both listener
 * interfaces, checked in onAttach. onDestroy reports the fragment to the destroy listener, and
 * notifyReloadNeeded asks for a library reload when no project can be found.
 */
package org.renvaren.app.android.scripture.audio;

import android.app.Activity;
import android.media.MediaPlayer;

import org.renvaren.app.android.common.CommonState;
import org.renvaren.app.android.common.DisplayState;
import org.renvaren.app.android.common.fragments.BaseFragment;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.components.ProgressDialog;
import org.renvaren.app.android.scripture.playback.AudioPathUpdater;
import org.renvaren.app.android.scripture.playback.AudioStorage;
import org.renvaren.app.android.scripture.playback.PlaybackController;
import org.renvaren.app.android.scripture.playback.PlaybackMode;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Project;

public abstract class ListeningFragmentBase extends BaseFragment {
    protected Project project;
    /**
     * Kept so dismissProgressDialog can close the dialog that showProgressDialog opened.
     */
    private ProgressDialog progressDialog = null;

    protected ScriptureApplication getScriptureApp()
    {
        // Null when hostActivity from the base fragment is null; otherwise the application context
        // is cast to ScriptureApplication.
        return (hostActivity != null ? (ScriptureApplication) hostActivity.getApplicationContext() : null);
    }

    /**
     * Read from the ScriptureApp singleton rather than through the host activity, as are
     * getSingleton, getCommonState and getDisplayState.
     */
    protected AudioStorage getSettings()
    {
        return ScriptureApp.INSTANCE.getAudioStorage();
    }

    protected ScriptureApp getSingleton()
    {
        return ScriptureApp.INSTANCE;
    }
    
    protected CommonState getCommonState()
    {
        return ScriptureApp.INSTANCE.getCommonState();
    }

    protected int getIntSetting(String langCode, String key, int defValue)
    {
        // Reads the first number in the stored text; zero, a negative value or no project falls
        // back to the default, and either way the result is converted to pixels. For example,
        // "12px" gives 12 before conversion.
        int i = hasProject() ? StringUtils.getFirstNumber(getTextStore().getValue(langCode, key)) : 0;
        return dpToPx(i > 0 ? i : defValue);
    }

    /**
     * Called from onDestroy with the fragment being destroyed.
     */
    public interface OnFragmentDestroyedListener {
        void onFragmentDestroyed(ListeningFragmentBase fragment);
    }

    /**
     * Called only by notifyReloadNeeded, and only when no project is available.
     */
    public interface OnNeedToReloadLibraryListener {
        void onNeedToReloadLibrary();
    }

    private ListeningFragmentBase.OnFragmentDestroyedListener destroyListener;
    private ListeningFragmentBase.OnNeedToReloadLibraryListener reloadListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast is checked in turn; the first missing interface throws, and the second is then
        // not checked.
        try {
            destroyListener = (ListeningFragmentBase.OnFragmentDestroyedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentDestroyedListener");
        }
        try {
            reloadListener = (ListeningFragmentBase.OnNeedToReloadLibraryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNeedToReloadLibraryListener");
        }
    }

    public void setProject(Project project)
    {
        this.project = project;
    }

    /**
     * Replaces any earlier stored dialog reference with the new one.
     */
    protected void showProgressDialog()
    {
        progressDialog  = ProgressDialog.show(getActivity());
    }


    protected void dismissProgressDialog()
    {
        // Does nothing if no dialog has been shown; the reference is kept after dismissing.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    protected DisplayState getDisplayState()
    {
        return ScriptureApp.INSTANCE.getDisplayState();
    }

    protected Project getProject()
    {
        if (project == null)
        {
            // Tries the application only while the field is null; once found, the project stays
            // cached and a later change reaches this fragment only through setProject.
            project = (getScriptureApp() != null ? getScriptureApp().getProject() : null);
        }
        return project;
    }

    protected boolean hasProject()
    {
        return (getProject() != null);
    }

    protected void notifyReloadNeeded()
    {
        // Asks the host to reload only when neither a cached nor an application project exists.
        if (!hasProject())
            reloadListener.onNeedToReloadLibrary();
    }

    protected ReaderConfig getTextStore()
    {
        // hasProject fills the project field first, so the field is non-null when getTextStore is
        // called on it.
        return (hasProject() ? project.getTextStore() : null);
    }

    protected Book getProjectBook()
    {
        // Reads the field directly without the lazy lookup, so it returns null until getProject or
        // setProject has filled it; the same holds for the two chapter getters below.
        return (project != null ? project.getCurrentBook() : null);
    }

    protected Chapter getProjectChapter()
    {
        return (project != null ? project.getCurrentChapter() : null);
    }

    protected Chapter getSecondaryChapter()
    {
        return (project != null ? project.getSecondaryChapter() : null);
    }

    protected PlaybackController getPlaybackController() {
        // Without an application this returns null, and getMediaPlayer, getSecondaryPlayer, play
        // and pause then return null or do nothing.
        ScriptureApplication app = getScriptureApp();
        return (app != null ? app.getPlaybackController() : null);
    }

    protected MediaPlayer getMediaPlayer() {
        PlaybackController controller = getPlaybackController();
        return (controller != null ? controller.getMediaPlayer() : null);
    }

    protected MediaPlayer getSecondaryPlayer() {
        PlaybackController controller = getPlaybackController();
        return (controller != null ? controller.getSecondaryPlayer() : null);
    }

    protected AudioPathUpdater getPlaybackSettings() {
        ScriptureApplication app = getScriptureApp();
        return (app != null ? app.getAudioPathUpdater() : null);
    }

    protected PlaybackMode getPlayMode() {
        PlaybackController controller = getPlaybackController();
        // No controller reads as PlaybackMode.OFF, the same as playback being off.
        return (controller != null ? controller.getPlayMode() : PlaybackMode.OFF);
    }

    protected PlaybackMode getRepeatMode() {
        PlaybackController controller = getPlaybackController();
        return (controller != null ? controller.getRepeatMode() : PlaybackMode.OFF);
    }

    protected boolean isPlaying() {
        PlaybackController controller = getPlaybackController();
        return (controller != null ? controller.isPlaying() : false);
    }

    protected void play() {
        PlaybackController controller = getPlaybackController();
        if (controller != null)
            controller.play();
    }
    
    protected void pause() {
        PlaybackController controller = getPlaybackController();
        if (controller != null)
            controller.pause();
    }

    protected boolean isSplitView()
    {
        // Without an activity both isSplitView and isSingleView return false, so they are not
        // simply opposites.
        org.renvaren.app.android.common.BaseActivity activity = (org.renvaren.app.android.common.BaseActivity) getActivity();
        return (activity != null ? activity.isSplitView() : false);
    }

    protected boolean isSingleView()
    {
        org.renvaren.app.android.common.BaseActivity activity = (org.renvaren.app.android.common.BaseActivity) getActivity();
        return (activity != null ? !activity.isSplitView() : false);
    }

    protected int getPageWidth()
    {
        org.renvaren.app.android.common.BaseActivity activity = (org.renvaren.app.android.common.BaseActivity) getActivity();
        // Returns 0 without an activity.
        return (activity != null ? activity.getPageWidth() : 0);
    }

    protected int getDisplayWidth() {
        // Unlike the getters above, this and the display getters below need an attached
        // BaseActivity.
        return ((org.renvaren.app.android.common.BaseActivity) getActivity()).getDisplayWidth();
    }

    protected int getPageHeight() {
        return ((org.renvaren.app.android.common.BaseActivity) getActivity()).getPageHeight();
    }

    protected int getStatusBarHeight() {
        return ((org.renvaren.app.android.common.BaseActivity) getActivity()).getStatusBarHeight();
    }

    protected int getActionBarHeight() {
        return ((org.renvaren.app.android.common.BaseActivity) getActivity()).getActionBarHeight();
    }

    protected boolean isPortrait() {
        return ((org.renvaren.app.android.common.BaseActivity) getActivity()).isPortrait();
    }

    protected boolean isStatusBarVisible() {
        return ((org.renvaren.app.android.common.BaseActivity) getActivity()).isStatusBarVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is told after the base class has finished its own destruction.
        destroyListener.onFragmentDestroyed(this);
    }


}
