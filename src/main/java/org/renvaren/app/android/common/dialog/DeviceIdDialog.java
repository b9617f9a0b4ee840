/*
 * Shows a modal web page with a text field; the entered value is turned into a device id by the
 * host's IdLookup, and the id is shown in an alert. loadContent builds the HTML from the project's
 * styles and the translated title and message, then loads it into the base class's content web
 * view. openLink parses URLs that contain id=, and passes any other URL to the base handler.
 * setIdLookup must be called before a submission arrives, because idLookup is used without a null
 * check.
 */
package org.renvaren.app.android.common.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.lib.common.ProjectSettings;
import org.renvaren.app.lib.common.model.AppSettings;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.common.model.styles.StyleMode;
import org.renvaren.app.lib.common.util.StringUtils;

public class DeviceIdDialog extends AboutDialogFragment {

    public static interface IdLookup {
        public String resolveDeviceId(String accessCode);
    }

    /**
     * Set by setIdLookup; openLink calls it for every matched submission.
     */
    private IdLookup idLookup;

    /**
     * Returns the page's HTML markup, not a file path; loadContent hands it directly to loadHtml.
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
        // The image is added only when "top-image" is non-empty, and its value is used as a file
        // name under illustrations/.
        if (StringUtils.isNotEmpty(topImage)) {
            sb.append("<div>");
            sb.append("<img class=\"top-image\" src=\"illustrations/" + topImage + "\" />");
            sb.append("</div>");
        }

        // Title
        sb.append("<div class=\"title\">" +
                appSettings.getTranslations().getValue("Access_Generate_Title") +
                "</div>");

        // Message
        String message = appSettings.getTranslations().getValue("Access_Generate_Info");
        // Each line of the translated message becomes its own div; empty lines get a non-breaking
        // space so they still take up space.
        String[] lines = StringUtils.splitLines(message);
        for (String line : lines) {
            if (StringUtils.isEmpty(line)) {
                sb.append("<div class=\"blank-line\">&nbsp;</div>");
            } else {
                sb.append("<div class=\"text-line\">" + line + "</div>");
            }
        }

        // Device ID input
        sb.append("<div class=\"input-form\">");
        sb.append("<form>");
        // The field name "id" is the key that openLink extracts from the URL.
        sb.append("<input type=\"text\" name=\"id\" id=\"input-device-id\">");
        sb.append("<div class=\"button-block\"><button type=\"submit\" id=\"submit-button\">" +
                translate("Button_Submit") + "</button></div>");
        sb.append("</form>");
        sb.append("</div>");

        // End doc
        sb.append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

    public static DeviceIdDialog newInstance(int topMargin) {
        DeviceIdDialog dialog = new DeviceIdDialog();
        putTopMarginArgs(dialog, topMargin);
        return dialog;
    }

    public void setIdLookup(IdLookup lookupFn) {
        this.idLookup = lookupFn;
    }

    /**
     * Regroups the id with a group size of 2 before it is shown.
     */
    private String formatDeviceId(String id) {
        return StringUtils.formatInGroups(id, 2);
    }

    @Override
    protected void loadContent() {
        String filepath = configureWindow();

        BaseWebView view = getContentView();
        view.loadHtml(filepath);
    }

    @Override
    protected void openLink(String url) {
        // Any URL containing id= is handled here, and the dialog stays open afterwards.
        if (url.contains("id=")) {
            // this is a device ID
            // Get code to display it back to user
            Pattern pattern = Pattern.compile("id=(\\w+)");
            Matcher matcher = pattern.matcher(url);
            // For example, "...?id=ab12" captures "ab12". The captured value goes to
            // resolveDeviceId, and the returned id is regrouped and shown. Without word characters
            // after "id=", nothing happens.
            if (matcher.find()) {
                String code = matcher.group(1);
                String id = idLookup.resolveDeviceId(code);
                id = formatDeviceId(id);

                showAlert("", id);

            } // else ignore
        } else {
            super.openLink(url);
        }
    }
}
