/*
 * A dialog shows a piece of footnote HTML in a web view placed near the bottom of the screen and
 * passes taps on links inside it to the host activity. newInstance packs the HTML and background
 * colour into the arguments, and onCreate reads them back. onCreateView builds the web view with
 * its margins and colours, and onStart sets the window position and loads the HTML. Each link is
 * dispatched by the prefix of its last path segment to one method of OnPopupLinkListener, which
 * the host activity must implement. Several of these calls also pass the current reference and the
 * page content set through setPageContent.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.WebLinkHandler;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.playback.PlaybackMode;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.model.PageContent;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.model.BookCollection;

public class FootnoteDialogFragment extends ScriptureFragmentBase {
    private AppWebView footnoteView;
    private String footnoteHtml;
    private int backgroundColor;
    /**
     * Set from outside through setPageContent; stays null until then and is passed to the listener
     * as it stands.
     */
    private PageContent pageContent;

    /**
     * The text after the last slash decides the target, so ".../X-2" calls onCrossReferenceClicked
     * with index 2. A name with none of the six prefixes does nothing. A non-numeric suffix after
     * F-, E-, I-, R- or X- makes Integer.parseInt throw NumberFormatException.
     */
    protected class FootnoteLinkHandler extends WebLinkHandler {
        public void onLinkClicked(String url)
        {
            // Read at click time, so it is the project's current reference when the link is
            // tapped.
            BookCollection ref = getCurrentReference();
            String lastName = url;
            int pos = url.lastIndexOf("/");
            if (pos >= 0)
                lastName = lastName.substring(pos + 1);
            if (lastName.startsWith("F-")) {
                int fnIndex = Integer.parseInt(lastName.substring(2));
                popupLinkListener.onFootnoteClicked(ref, fnIndex, pageContent);
            }
            else if (lastName.startsWith("E-")) {
                int enIndex = Integer.parseInt(lastName.substring(2));
                popupLinkListener.onEndnoteClicked(ref, enIndex, pageContent);
            }
            else if (lastName.startsWith("G-")) {
                // Reads the first and second numbers from the name; the first picks a project
                // reference and the second is passed as the glossary index.
                int gIndex = StringUtils.getFirstNumber(lastName);
                int gSubIndex = StringUtils.getSecondNumber(lastName);
                // An index past the end of the reference list is ignored rather than looked up.
                if (gIndex < getProject().getReferences().size())
                {
                    BookCollection glossRef = getProject().getReferences().get(gIndex);
                    popupLinkListener.onGlossaryClicked(glossRef, gSubIndex);
                }
            }
            else if (lastName.startsWith("I-")) {
                int imageIndex = Integer.parseInt(lastName.substring(2));
                popupLinkListener.onImageClicked(imageIndex, pageContent);
            }
            else if (lastName.startsWith("R-")) {
                int rIndex = Integer.parseInt(lastName.substring(2));
                // Looks the range up in the page content, and always reports it as related index
                // 1.
                Range range = getPageContent().getRanges().get(rIndex);
                popupLinkListener.onRelatedClicked(ref, range, 1);
            }
            else if (lastName.startsWith("X-")) {
                int xrIndex = Integer.parseInt(lastName.substring(2));
                popupLinkListener.onCrossReferenceClicked(ref, xrIndex, pageContent);
            }
        }
    };

    private void loadContent() {
        footnoteView.loadHtml(footnoteHtml);
    }

    /**
     * Anchors the window to the top and derives its size and offset from the screen. With a 1080
     * by 2000 screen the window is 1026 wide and 800 high, and y is 2000 - 800 - 10 = 1190, so its
     * bottom sits 10 above the screen's bottom edge. When playback is not OFF, y drops a further
     * 50 to 1140, lifting the window higher.
     */
    private void applyWindowLayout() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        int width = (int)(ColorParser.getScreenWidth(getActivity()) * 0.95);
        int height = (int)(ColorParser.getScreenHeight(getActivity()) * 0.4);
        wmlp.width = width;
        wmlp.height = height;
        int y = ColorParser.getScreenHeight(getActivity()) - height - 10;
        if (getPlaybackController().getPlayMode() != PlaybackMode.OFF)
            y -= 50;
        wmlp.y = y;
        window.setAttributes(wmlp);
        // A dialog that is not modal has its dim flag cleared, so the activity behind it stays
        // undimmed.
        if (!isBackgroundDimmed()) {
            window = getDialog().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The "content" and "backgroundColor" keys must match those read in onCreate.
     */
    public static FootnoteDialogFragment newInstance(String footnoteHtml, int backgroundColor) {
        FootnoteDialogFragment fragment = new FootnoteDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", footnoteHtml);
        args.putInt("backgroundColor", backgroundColor);
        fragment.setArguments(args);
        return fragment;
    }

    public PageContent getPageContent() {
        return pageContent;
    }

    /**
     * Asks the project each time instead of caching, so the value follows the project's current
     * reference.
     */
    public BookCollection getCurrentReference() {
        return getProject().getCurrentReference();
    }

    @Override
    @SuppressLint( "NewApi" )
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
            // Inflate the layout for this fragment
            view = inflater.inflate(
                    R.layout.dialog_footnote, container, false);

        LinearLayout innerView = (LinearLayout)view.findViewById(R.id.insideView);

        // The web view fills the inner layout with a 6 dp margin on each side.
        footnoteView = createWebView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int margins = dpToPx(6);
        params.setMargins(margins, margins, margins, margins);
        footnoteView.setLayoutParams(params);
        innerView.addView(footnoteView);

        footnoteView.setLinkHandler(new FootnoteLinkHandler());
        footnoteView.setupForPopup();
        footnoteView.applySettings();
        // Both the root view and the web view get the colour, so the margin area matches the
        // content.
        view.setBackgroundColor(backgroundColor);
        footnoteView.setBackgroundColor(backgroundColor);

        // The window starts not focusable and takes the activity's system UI visibility; focus is
        // given back only in onShow below, after the dialog is on screen.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // use the same system UI visibility as the activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Copying the visibility flags is done only on API 19 and later.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }

        // make the dialog focusable once it is shown
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus is restored once the dialog is showing, and the decor view's layout is
                // then updated with the window's current attributes.
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
            }
        });

        // A touch outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    /**
     * This callback interface is used by an activity that
     * contains the footnote fragment in order to
     * communicate user actions.
     */
    public interface OnPopupLinkListener {
        void onFootnoteClicked(BookCollection reference, int footnoteIndex, PageContent pageContent);
        void onEndnoteClicked(BookCollection reference, int endnoteIndex, PageContent pageContent);
        void onCrossReferenceClicked(BookCollection reference, int xrIndex, PageContent pageContent);
        void onRelatedClicked(BookCollection reference, Range range, int relatedIndex);
        void onImageClicked(int imageIndex, PageContent pageContent);
        void onGlossaryClicked(BookCollection reference, int glossIndex);
    }

    /**
     * Set in onAttach and used by FootnoteLinkHandler for every dispatched link.
     */
    private FootnoteDialogFragment.OnPopupLinkListener popupLinkListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a message naming the interface if the host activity lacks it.
            popupLinkListener = (FootnoteDialogFragment.OnPopupLinkListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPopupLinkListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        footnoteHtml = args.getString("content");
        // A missing colour argument reads as 0 through Bundle.getInt's default.
        backgroundColor = args.getInt("backgroundColor");

        // dialog without a title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Until this is called, F-, E-, I- and X- links pass null as the page content to the listener.
     */
    public void setPageContent(PageContent value) {
        pageContent = value;
    }

    @Override
    public void onStart() {
        // Runs on every start, so the animation, window layout and HTML are applied again each
        // time the dialog is started.
        super.onStart();

        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.dialog_animation_fade);

        applyWindowLayout();
        loadContent();
    }
}
