package org.renvaren.app.android.common.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvaren.app.android.common.FontLoader;
import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.android.common.components.JsWebViewListener;
import org.renvaren.app.android.common.util.ColorParser;

/**
 * Bottom-aligned dialog with a web view for HTML content and an optional close button. It expects
 * a topMargin argument as set by putTopMarginArgs.
 */
public abstract class AboutDialogFragment extends BaseDialogFragment {
    private BaseWebView contentView;
    private int topMargin;

    /**
     * handle resizing/locating the window
     */
    private void configureWindow() {

        Window window = getDialog().getWindow();

        // ensure we align with the bottom of the screen and get the correct size
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;

        int parentWidth = ColorParser.getScreenWidth(getActivity());
        // Leaves topMargin free above the dialog: a height of 1920 with a margin of 200 gives
        // 1720.
        int maxHeight = ColorParser.getScreenHeight(getActivity()) - topMargin;

        params.width = parentWidth;
        params.height = maxHeight;
        window.setAttributes(params);

        // Modal dialogs keep the dimmed background. Non-modal ones clear it, so the content behind
        // stays undimmed.
        if (!isModal()) {
            getDialog().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    protected static void putTopMarginArgs(Fragment dlg, int topMargin) {
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate(Bundle).
        args.putInt("topMargin", topMargin);
        dlg.setArguments(args);
    }

    /**
     * Use to load and show non-dialog content when showing the dialog.
     */
    protected void loadContent() {

    }

    /**
     * Subclass should return true if a touch outside the dialog causes the dialog to be cancelled.
     */
    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    /**
     * Called when the user clicks the close button.
     * By default this closes the dialog window.
     * Clients can override this to do something else instead.
     */
    protected void onCloseRequested() {
        dismiss();
    }

    /**
     * Subclass can return false if no close button should be applied.
     */
    protected boolean showCloseButton() {
        return true;
    }

    /**
     * return the main content web view for derived classes.
     */
    protected BaseWebView getContentView() {
        return contentView;
    }

    /**
     * Handles webview link clicks
     */
    protected class LinkClickListener extends JsWebViewListener {
        @Override
        public void onLinkClicked(String url) {
            openLink(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_about,
                container, false);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.insideView);
        contentView = createContentView();
        // Height 0 with weight 1 lets the web view take the remaining height of the linear layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        params.setMargins(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
        contentView.setLayoutParams(params);
        // Index 0 puts the web view before the layout's existing children.
        layout.addView(contentView, 0);
        contentView.setListener(new LinkClickListener());
        contentView.initSettings();
        contentView.initClients();

        // getColor throws if the body.about background-color cannot be parsed.
        int backgroundColor = getColor("body.about", "background-color");
        rootView.setBackgroundColor(backgroundColor);
        contentView.setBackgroundColor(backgroundColor);

        // Close button
        int bodyColor = getColor("body", "color");

        // whether touching outside the dialog cancels it
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());

        TextView closeText = (TextView) rootView.findViewById(R.id.btnOK);
        if (showCloseButton()) {
            closeText.setTextColor(bodyColor);

            Typeface aboutTypeface = FontLoader.INSTANCE.getTypeface(getActivity(), getProjectSettings(), "ui.button.about-close");
            FontLoader.INSTANCE.applyFont(getProjectSettings(), closeText, "ui.button.about-close", aboutTypeface);
            closeText.setText(translate("Button_Close"));
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseRequested();
                }
            });
        } else {
            // GONE also frees the button's space in the layout.
            closeText.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        topMargin = args.getInt("topMargin");
        setStyle(STYLE_NO_TITLE, 0);
        setModal(true);
    }

    /**
     * Handles link clicks (for all links, both in-app and external).
     * It is assumed that all links passed to this handler are active hyperlinks already (i.e. the dialog doe not have to check for that before calling this handler).
     * Clients can override this method to change the default behavior.
     *
     * By default, tel: links open the dialer and all other links open in the native browser
     * (or whatever application is able to handle the link).
     */
    @SuppressLint("DefaultLocale")
    protected void openLink(String url) {
        url = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("mailto:") || url.startsWith("tel:") ? url : "http://" + url;

        if (url.toLowerCase().startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
        }
        else {
            // open content in user's default browser
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs before loadContent, which subclasses use to fill the web view.
        configureWindow();
        loadContent();
    }
}
