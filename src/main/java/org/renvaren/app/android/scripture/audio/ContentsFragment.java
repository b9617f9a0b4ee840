/*
 * Shows one contents screen as HTML in a web view and turns taps on its links into navigation.
 * onCreateView reads the screen id from the arguments, builds the web view and loads the HTML that
 * the application's contents formatter makes for that screen. A tapped link whose last path
 * segment starts with "I-" records the link index. After a 100 ms delay it either hands a
 * reference to the host activity or switches to another contents screen. The screen id is saved in
 * the application when a link is followed, so restoreScreen can reopen it later.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.WebLinkHandler;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.contents.ContentLink;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.format.ContentsFormatter;

public class ContentsFragment extends ListeningFragmentBase {
    private OnContentsMenuListener menuListener = null;
    private String screenId;
    private ContentsFormatter contentsFormatter;
    private AppWebView contentsWebView;
    private LinearLayout contentsView;
    private ContentsScreen screenEntry;
    /**
     * Runs pendingLinkRunnable after the delay set in handleLinkUrl.
     */
    private Handler handler = new Handler();
    /**
     * Written by handleLinkUrl and read later by pendingLinkRunnable; because each new tap cancels
     * the previous post, only the last index set within 100 ms is followed.
     */
    private int pendingLinkIndex = 0;
    private Runnable pendingLinkRunnable;

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupContentsView(LinearLayout viewParent) {
        contentsWebView = createWebView();
        viewParent.addView(contentsWebView);

        contentsWebView.applySettings();
        contentsWebView.setupForContents();

        WebLinkHandler linkListener = new WebLinkHandler() {
            @Override
            public void onClicked() {
                menuListener.onContentsLinkClicked();
            }
            @Override
            public void onLinkClicked(String url)
            {
                handleLinkUrl(url);
            }
        };
        contentsWebView.setLinkHandler(linkListener);

        refreshContents();
    }

    private void openReference(ContentLink contentLink) {
        // Saves the current screen before handing the link to the activity, so restoreScreen can
        // come back to this screen.
        getScriptureApp().saveScreenId(screenId);
        menuListener.onReferenceSelected(contentLink);

    }


    private AppWebView getContentsWebView() {
        return contentsWebView;
    }

    private void refreshContents() {
        String html = buildContentsHtml();
        getContentsWebView().loadHtml(html);
    }

    private String buildContentsHtml() {
        String bodyHtml = "";
        // Also kept in screenEntry, which followLinkAt reads later to look up links by index; an
        // unknown screen id gives an empty body.
        screenEntry = getProject().getContents().getScreens().getScreen(screenId);
        if (screenEntry != null) {
            contentsFormatter = ScriptureApp.INSTANCE.getContentsFormatter();
            bodyHtml = contentsFormatter.format(screenEntry);
        }
        return bodyHtml;
    }

    private void followLinkAt(int linkIndex) {
        ContentLink contentLink = screenEntry.getLinks().get(linkIndex);
        // A null entry is ignored, and link types other than the two below fall through the switch
        // with no action.
        if (contentLink != null) {
            switch (contentLink.getLinkType()) {
                case LINK_TO_REFERENCE:
                    openReference(contentLink);
                    break;
                case LINK_TO_SCREEN:
                    // Shows the target screen in this same fragment rather than creating a new
                    // one.
                    showScreen(contentLink.getLinkTarget());
                    break;
            }
        }
    }

    public static ContentsFragment newInstance(String screenId) {
        ContentsFragment fragment = new ContentsFragment();
        Bundle args = new Bundle();
        // The "screen-id" key must match the one onCreateView reads.
        args.putString("screen-id", screenId);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean handleLinkUrl(String urlText) {
        String lastName = urlText;
        int pos = urlText.lastIndexOf("/");
        if (pos >= 0)
            lastName = lastName.substring(pos + 1);
        if (lastName.startsWith("I-")) {
            pendingLinkIndex = StringUtils.parseInt(lastName.substring(2));
            // Cancels any earlier pending follow before posting, so rapid repeated taps lead to a
            // single navigation.
            handler.removeCallbacks(pendingLinkRunnable);
            handler.postDelayed(pendingLinkRunnable, 100);
        }
        return true;
    }

    private void showScreen(String screenId) {
        // Saves the screen shown, so restoreScreen() can return to it.
        this.screenId = screenId;
        getScriptureApp().saveScreenId(screenId);
        refreshContents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // menuListener is set in onAttach, which runs before onCreateView; the check covers a
        // fragment without a listener.
        if (menuListener != null)
            menuListener.onBeforeContentsLoad();
        setUpFragment();

        // Get any arguments that were passed
        Bundle args = getArguments();
        screenId = args.getString("screen-id");

        contentsView = (LinearLayout)inflater.inflate(
                R.layout.fragment_contents, container, false);
        setupContentsView(contentsView);

        // Created after setupContentsView; it reads pendingLinkIndex when it runs, not when it is
        // posted.
        pendingLinkRunnable = new Runnable() {
            public void run() {
                followLinkAt(pendingLinkIndex);
            }
        };

        return contentsView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a message if the host activity does not implement the listener.
            menuListener = (ContentsFragment.OnContentsMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContentsMenuListener");
        }
    }

    public void restoreScreen() {
        // Go back to the saved screen, if there is one
        if (getScriptureApp().hasSavedScreenId()) {
            screenId = getScriptureApp().getSavedScreenId();
            refreshContents();
        }
    }

    public void applyBackgroundColor()
    {
        // White is the default passed to ColorParser for the stored contents colour; the contents
        // are then reloaded.
        int backColor =
                ColorParser.parseColor(getTextStore().getContentsBackgroundColor(), Color.WHITE);
        contentsView.setBackgroundColor(backColor);
        refreshContents();
    }

    public void reloadContents() {
        refreshContents();
    }

    /**
     * This callback interface is used by the activity which
     * contains the contents fragment in order to
     * communicate user actions.
     */
    public interface OnContentsMenuListener {

        /**
         * Called after the screen id has been saved, when a link of reference type is followed.
         */
        void onReferenceSelected(ContentLink contentLink);

        /**
         * Called at the very start of onCreateView, before any contents are built.
         */
        void onBeforeContentsLoad();

        /**
         * Called for any click the web view reports through onClicked.
         */
        void onContentsLinkClicked();
    }

}
