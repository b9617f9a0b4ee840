package org.renvaren.app.android.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import org.renvaren.app.android.common.ActivityDelegate;
import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.FontLoader;
import org.renvaren.app.android.common.LicensedActivity;
import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.android.common.components.StyledProgressDialog;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.model.ContentSource;
import org.renvaren.app.lib.common.util.ResourceStrings;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * Base class for fragments that use the {@link android.app.DownloadManager} to download files.
 */
public abstract class DownloadDialogFragment extends Fragment {
    /**
     * Host activity, or null when detached.
     */
    protected Activity hostActivity;
    /**
     * Progress dialog we'll reuse to show download progress (or null).
     */
    protected StyledProgressDialog progressDialog;

    /**
     * Created lazily from hostActivity by getDownloadManager, then cached.
     */
    private DownloadManager downloadManager = null;

    /**
     * Polls the download manager for the progress of a download and checks the downloaded audio file.
     */
    protected abstract class AudioDownloadTask extends AsyncTask {
        /**
         * Expected params: parms[0] is the source URL and parms[1] the folder passed to
         * AudioFileStore.getPath.
         */
        private String sourceUrl;
        private String audioPath;
        private PowerManager.WakeLock wakeLock;
        /**
         * The application, kept from the start, since the download may end after the fragment is
         * detached.
         */
        protected final BaseApplication application = getAppContext();

        /**
         * Gets the currently running Android download ID.
         */
        protected abstract long getDownloadId();
        /**
         * Whether to dismiss the progress dialog when the download finishes.
         */
        protected boolean shouldDismissProgress() {
            return true;
        }
        /**
         * Handle a successful download.  Update your UI however you want to.
         */
        protected abstract void onDownloadSucceeded();

        /**
         * Ctor
         */
        public AudioDownloadTask() {
            super();
        }

        /**
         * Minimum file size for a download to considered "successful".
         */
        protected long getMinimumSize() {
            // Files smaller than this many bytes count as failed downloads and are deleted.
            return 100;
        }

        /**
         * Wake up every half second and check the download status.
         * Returns an error message, or null on success or cancellation.
         */
        protected String downloadFile(String... parms) {
            String err = null;
            boolean done = false;
            // Polls until the download reaches a terminal status or the task is cancelled. Each
            // pass opens and closes a fresh cursor.
            while (!done && !isCancelled()) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(getDownloadId());
                android.database.Cursor cur = getDownloadManager().query(query);
                // An ID the download manager does not know gives an empty cursor, and polling
                // continues every 500 ms.
                if (cur.moveToFirst()) {
                    int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        // Failure and success both end the loop. The outcome is judged afterwards
                        // from the file on disk.
                        case DownloadManager.STATUS_FAILED:
                            // failed with an error code and the download will not be retried.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // completed
                            done = true;
                            break;

                        case DownloadManager.STATUS_PAUSED:
                            // paused by the download app e.g. waiting for network connection.
                        case DownloadManager.STATUS_RUNNING:
                            // actively downloading
                            int colTotalSize = cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int colBytesSoFar = cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            long totalSize = cur.getLong(colTotalSize);
                            long bytesSoFar = cur.getLong(colBytesSoFar);
                            double pct = 0;                                 // total size is -1 until known
                            // Example: 2,500,000 of 10,000,000 bytes gives 25.0, which is
                            // published as 25.
                            if (totalSize != -1)
                                pct = (bytesSoFar * 100.0) / totalSize;
                            publishProgress(new Integer[]{(int) pct});     // this is something we can show to user
                            break;

                        case DownloadManager.STATUS_PENDING:
                            // either queued, or currently trying to resume (similar to paused).
                        default:
                            break;
                    }
                }
                cur.close();
                // The sleep is skipped once finished or cancelled, so the result returns at once.
                if (!done && !isCancelled()) {
                    try {
                        Thread.sleep(500);          // check again in 1/2 sec
                    } catch (InterruptedException e) {}
                }
            }

            if (!isCancelled()) {
                sourceUrl = parms[0];
                // file name from the URL
                String path = StringUtils.getFileName(sourceUrl);
                // Undoes the space encoding done by buildUrl, so "a%20b.mp3" is looked up locally
                // as "a b.mp3".
                path = path.replaceAll("%20", " ");
                audioPath = org.renvaren.app.android.common.util.AudioFileStore.getPath(parms[1], path);
                if (org.renvaren.app.android.common.util.AudioFileStore.exists(audioPath)) {
                    // An undersized file (under 100 bytes by default) is removed, so a later check
                    // does not mistake it for a complete download.
                    if (org.renvaren.app.android.common.util.AudioFileStore.getSize(audioPath) < getMinimumSize()) {
                        err = translate("Audio_Check_Connection");
                        org.renvaren.app.android.common.util.AudioFileStore.delete(audioPath);
                    } else {
                        // SUCCESS!!!
                        publishProgress(new Integer[]{100});
                        try {
                            Thread.sleep(700);          // leave it up just a little longer so user doesn't miss it visually
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    err = translate("Audio_Check_Connection");
                }
            }
            return err;
        }

        @Override
        protected Object doInBackground(Object...parms) {
            // The array passed to execute must itself be a String[] for this cast to succeed.
            return downloadFile((String[]) parms);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            onDownloadProgress((Integer[])progress);
        }

        /**
         * if desired, override this to do something specific in the UI when progress reports are received from the download
         * manager.
         */
        protected void onDownloadProgress(Integer... progress) {
            // Calls AsyncTask's own onProgressUpdate; calling the overridden one would loop back
            // here.
            super.onProgressUpdate(progress);
            if (progressDialog != null) {
                // The first report switches the bar from the indeterminate mode set in
                // showProgress to 0..100.
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            String err = (String)result;
            onDownloadFinished(err);
        }

        protected void onDownloadFinished(String err) {
            // Order matters: dequeue, release any wake lock, dismiss progress, then report the
            // result.
            boolean success = err == null;

            // dequeue the download
            application.removeTag(sourceUrl);

            if (wakeLock != null)
                wakeLock.release();

            // dismissProgress also nulls progressDialog, so isProgressShowing is false afterwards.
            if (isProgressShowing() && shouldDismissProgress())
                dismissProgress();

            if (success) {
                Log.i(LOG_ID, "Download success: " + audioPath);
                onDownloadSucceeded();
            } else {
                // Show error message and log
                Toast.makeText(application, translate("Audio_Download_Error") + " " + err, Toast.LENGTH_LONG).show();
                Log.e(LOG_ID, "Download failed: " + err);
            }
        }
    }

    private static final String LOG_ID = "AB-Audio";

    private Project getProjectSettings() {
        return getAppContext().getProject();
    }

    /**
     * Get a reference to the Android Download Manager
     */
    protected DownloadManager getDownloadManager() {
        // Must only be called while attached, since hostActivity is null after onDetach().
        if (downloadManager == null)
            downloadManager = (DownloadManager) hostActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager;
    }

    /**
     * return true if a network is available to be used
     */
    protected boolean isNetworkAvailable() {
        return ActivityDelegate.isNetworkAvailable(hostActivity);
    }

    /**
     * Creates a web view for the project.
     */
    protected BaseWebView createContentView() {
        return getAppContext().createWebView(getProjectSettings(), getActivity());
    }

    /**
     * determine if the progress dialog has been created and not yet dismissed.
     */
    protected boolean isProgressShowing() {
        // True from showProgress until dismissProgress, whether or not show() has been called.
        return progressDialog != null;
    }

    /**
     * dismiss the progress dialog display, if shown, and set the progressDialog variable to null
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected boolean isFullscreenMode() {
        return !((LicensedActivity)getActivity()).isStatusBarVisible();
    }

    protected void lockUserLandscape() {
        getActivity()
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void lockUserPortrait() {
        getActivity()
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    protected void unlockOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * return a label for an alert dialog.
     */
    protected TextView createLabel(AlertDialog.Builder builder, String text) {
        return ((LicensedActivity)getActivity()).createTitleView(builder, text);
    }

    /**
     * Builds an absolute URL from a relative one.
     */
    protected String buildUrl(ContentSource s, String sPath) {
        // Only spaces are encoded. Example: base "base/dir" and path "a b.mp3" give
        // "base/dir/a%20b.mp3".
        return (s.getBaseUrl() + "/" + sPath).replaceAll(" ", "%20");
    }

    /**
     * return a reference to the application context or null if we don't have a context yet.
     */
    protected BaseApplication getAppContext() {
        return hostActivity != null ? (BaseApplication) hostActivity.getApplicationContext() : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for context lookups and cleared again in onDetach().
        this.hostActivity = activity;
    }

    protected void showDialog(AlertDialog dialog) {
        ((LicensedActivity)getActivity()).setDialog(dialog);
        dialog.show();
    }

    /**
     * Sets the font for a particular UI element.
     *
     * @param oProjectSettings Settings that specify which font to use.
     * @param view             UI element to set the font for.
     * @param sUIFontName      Font name to look up in the project settings.
     * @param activity         Context for the font lookup.
     */
    public void applyStyle(Project oProjectSettings, TextView view, String sUIFontName, Context activity) {
        FontLoader.INSTANCE.setFont(oProjectSettings, view, sUIFontName, activity);
    }

    /**
     * Prepares the progress dialog for displaying download progress, creating it if needed.
     * Show/dismiss the dialog with show() and dismiss().
     */
    protected void showProgress(Project oProjectSettings, String sMessage, String sUIFontName) {
        // An existing dialog is reused, and only its text and mode are updated. A new one is
        // created only after dismissProgress.
        if (!isProgressShowing()){
            Typeface progTypeface = FontLoader.INSTANCE.getTypeface(getActivity(), oProjectSettings, sUIFontName);
            progressDialog = new StyledProgressDialog(getActivity(), progTypeface);
        }
        progressDialog.setMessage(sMessage);
        // Stays indeterminate until the first progress report arrives.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
    }

    /**
     * Converts density-independent pixels into pixels.
     */
    protected int dpToPx(int dp) {
        return ColorParser.dpToPx(hostActivity, dp);
    }

    /**
     * Helper method to return the asset manager
     */
    protected AssetManager getAssetManager() {
        return hostActivity != null ? hostActivity.getAssets() : null;
    }

    /**
     * Return the value of a resource string; used for translations.
     */
    protected String translate(String sStringName) {
        return ResourceStrings.INSTANCE.getString(sStringName);
    }

    /**
     * Helper method to return a shared preferences.
     */
    protected SharedPreferences getPreferences() {
        BaseApplication context = getAppContext();
        return context != null ? context.getPreferences() : null;
    }

    protected void showToast(final String message) {
        // Posted to the UI thread, so this can be called from doInBackground.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference. getAppContext, getAssetManager and getPreferences return
        // null from here on.
        hostActivity = null;
    }

    protected void showAlert(String message) {
        ((LicensedActivity)getActivity()).showMessage(message);
    }
}
