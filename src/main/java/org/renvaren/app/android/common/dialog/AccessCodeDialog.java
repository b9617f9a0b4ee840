/*
 * Shows a modal web page, anchored at the bottom of the screen, that asks for a numeric access
 * code and passes the result to host-supplied callbacks. When the base class starts the dialog,
 * loadContent builds an HTML page from the project's styles and translations, puts the device id
 * into the message, and loads it into the content web view. URLs that reach openLink and contain
 * code= are parsed; a code that passes isValidCode dismisses the dialog and is passed to
 * onCodeEntered. The back key dismisses the dialog and reports onCancelled. setCallbacks must be
 * called before the dialog starts, because callbacks is used without a null check.
 */
package org.renvaren.app.android.common.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.DialogInterface;

import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.lib.common.ProjectSettings;
import org.renvaren.app.lib.common.model.AppSettings;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.common.model.styles.StyleMode;
import org.renvaren.app.lib.common.util.StringUtils;

public class AccessCodeDialog extends AboutDialogFragment {

    public static interface AccessCodeCallbacks {
        public String getDeviceId();

        public boolean isValidCode(String code);
        public void onCodeEntered(String code);

        public void onCancelled();
    }

    /**
     * Set by setCallbacks and read in configureWindow, onCloseRequested and openLink with no null
     * check.
     */
    private AccessCodeCallbacks callbacks;

    /**
     * Builds and returns the page's HTML markup as a string; loadContent passes it straight to
     * loadHtml.
     */
    private String configureWindow() {
        ProjectSettings projectSettings = getProjectSettings().getSettings();
        AppSettings appSettings = projectSettings.getAppSettings();

        StringBuilder sb = new StringBuilder();
        StringBuilder composerCSS = new StringBuilder();

        // Build HTML for the dialog
        sb.append("<html>");

        // Compose style
        sb.append("<head>");
        sb.append("<style>");
        // Each style's CSS is appended in the order getStyles returns them; composerCSS is passed
        // to every call but never read in this method.
        for (Style style : appSettings.getStyles()) {                        // get css classes
            sb.append(style.getCss(projectSettings.getStyleOptions(), projectSettings.getStyleDefaults(),
                    StyleMode.SINGLE_LINE, composerCSS));
        }
        sb.append("</style>");
        sb.append("</head>");

        // Start doc
        sb.append("<body>");

        // Top image?
        String topImage = appSettings.getProperties().getValue("top-image");
        // The image is added only when the "top-image" property is non-empty, and its value is
        // used as a file name under illustrations/.
        if (StringUtils.isNotEmpty(topImage)) {
            sb.append("<div>");
            sb.append("<img class=\"top-image\" src=\"illustrations/" + topImage + "\" />");
            sb.append("</div>");
        }

        // Title
        sb.append("<div class=\"title\">" +
                appSettings.getTranslations().getValue("Access_Input_Title") +
                "</div>");

        // Message
        String deviceId = callbacks.getDeviceId();
        // The id is regrouped by formatInGroups with a group size of 2 before it goes into the
        // message.
        deviceId = StringUtils.formatInGroups(deviceId, 2);
        String message = appSettings.getTranslations().getValue("Access_Input_Info");
        // String.replace swaps every %device-id% in the translated text for the id wrapped in a
        // device-id span; a message without the placeholder shows no id.
        message = message.replace("%device-id%", "<span class=\"device-id\">" + deviceId + "</span>");
        String[] lines = StringUtils.splitLines(message);
        for (String line : lines) {
            // Empty lines get a non-breaking space so the div still takes up a line instead of
            // collapsing to zero height.
            if (StringUtils.isEmpty(line)) {
                sb.append("<div class=\"blank-line\">&nbsp;</div>");
            } else {
                sb.append("<div class=\"text-line\">" + line + "</div>");
            }
        }

        // Access code input
        sb.append("<div class=\"input-form\">");
        sb.append("<form>");
        // The field name "code" is the key that openLink searches for in the URL.
        sb.append("<div><input type=\"number\" name=\"code\" id=\"input-access-code\"></div>");
        sb.append("<div class=\"button-block\"><button type=\"submit\" id=\"submit-button\">" +
                translate("Button_Submit") + "</button></div>");
        sb.append("</form>");
        sb.append("</div>");

        // End doc
        sb.append("<body>");
        sb.append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

    public static AccessCodeDialog newInstance(int topMargin) {
        AccessCodeDialog dialog = new AccessCodeDialog();
        putTopMarginArgs(dialog, topMargin);
        return dialog;
    }

    @Override
    protected void loadContent() {
        String filepath = configureWindow();

        BaseWebView view = getContentView();
        // Keeps the scrollbars visible instead of letting them fade.
        view.setScrollbarFadingEnabled(false);

        view.loadHtml(filepath);
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        // Because showCloseButton also returns false, the back key is the way out of the dialog
        // without a valid code.
        return false;
    }

    @Override
    protected void onCloseRequested() {
        // Dismisses first and then notifies, so onCancelled runs after the dialog has started
        // closing.
        dismiss();
        callbacks.onCancelled();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The back key cancels as the close button would.
        onCloseRequested();
    }

    @Override
    protected boolean showCloseButton() {
        return false;
    }

    public void setCallbacks(AccessCodeCallbacks et_callbacks) {
        this.callbacks = et_callbacks;
    }

    @Override
    protected void openLink(String url) {
        // Any URL containing code= is treated as a form submission. For example, "...?code=1234"
        // captures "1234". If no word characters follow "code=", find fails and the click is
        // ignored.
        if (url.contains("code=")) {
            Pattern pattern = Pattern.compile("code=(\\w+)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String code = matcher.group(1);
                if (callbacks.isValidCode(code)) {
                    dismiss();
                    callbacks.onCodeEntered(code);

                } else {
                    // A rejected code leaves the dialog open; the alert text is a fixed string,
                    // not a translation.
                    showAlert("", "Code incorrect");
                }

            } // else ignore
        } else {
            super.openLink(url);
        }
    }
}
