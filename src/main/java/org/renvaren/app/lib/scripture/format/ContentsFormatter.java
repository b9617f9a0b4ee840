/*
 * Builds the HTML page for one contents screen as a single string. It writes a style sheet from
 * the config's font size and body colour, then an optional title, then one anchor per link. Each
 * href is "I-" plus the link's index, so whatever handles a click looks the link up again in
 * screen.getLinks(); the targets themselves are not written into the page.
 */
package org.renvaren.app.lib.scripture.format;

import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.scripture.contents.ContentLink;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;

/**
 * Formats a contents screen as an HTML page: its title, then its items, item n a link "I-n".
 */
public class ContentsFormatter {
    private Project project;

    public ContentsFormatter(Project project) {
        this.project = project;
    }

    public String format(ContentsScreen screen) {
        ReaderConfig config = project.getConfig();
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n<style>\n");
        // A font size of 20 gives "font-size: 20px;".
        html.append("body { margin: 0; padding: 8px 12px; font-size: ").append(config.getFontSize()).append("px;");
        String color = config.getStyleProperty("body", "color");
        // The colour is written only when the body style gives one; otherwise the page's default
        // text colour applies.
        if (StringUtils.hasText(color)) {
            html.append(" color: ").append(color).append(";");
        }
        html.append(" }\n");
        html.append("div.contents-title { font-size: 130%; font-weight: bold; text-align: center; margin-bottom: 0.5em; }\n");
        html.append("a.contents-item { display: block; padding: 0.5em 0; border-bottom: 1px solid #ccc; "
            + "color: inherit; text-decoration: none; }\n");
        html.append("</style>\n</head>\n<body class=\"contents\">\n");
        if (StringUtils.hasText(screen.getTitle())) {
            html.append("<div class=\"contents-title\">").append(escape(screen.getTitle())).append("</div>\n");
        }
        for (int i = 0; i < screen.getLinks().size(); i++) {
            ContentLink link = screen.getLinks().get(i);
            // Index 0 gives href "I-0", so reordering the links changes which href opens which
            // target.
            html.append("<a class=\"contents-item\" href=\"I-").append(i).append("\">")
                .append(escape(link.getTitle())).append("</a>\n");
        }
        html.append("</body>\n</html>\n");
        return html.toString();
    }

    private static String escape(String text) {
        // "&" is replaced first; replacing it after "<" would turn "&lt;" into "&amp;lt;". A null
        // title throws NullPointerException.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
