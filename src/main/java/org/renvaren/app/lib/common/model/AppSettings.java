/*
 * Holds the settings of the access screens: templates, two keyed setting maps, a style sheet, a
 * language list, the device mode, the access code and the device ID. The constructor seeds the
 * access-code options and loads the built-in style rules, so a new instance already has its
 * styles. getTranslations reads the default language's strings from the language list and adds an
 * empty bundle for that language on first use.
 */
package org.renvaren.app.lib.common.model;

import org.renvaren.app.lib.common.model.style.StyleSheet;
import org.renvaren.app.lib.common.util.StringUtils;

public class AppSettings {
    private Templates templates;
    private DisplaySettings settings;
    /**
     * Unlike settings, the constructor puts nothing in this map.
     */
    private DisplaySettings properties = new DisplaySettings();
    private StyleSheet styles;
    private LocaleList languages;
    /**
     * New settings allow any device until setDeviceMode changes it.
     */
    private DeviceMode deviceMode = DeviceMode.ANY_DEVICE;
    private String accessCode;
    private String deviceId;

    /**
     * Each row holds a selector, a display name and the CSS declarations, in that order, because
     * initStyles reads them by index 0, 1 and 2.
     */
    private static final String[][] DEFAULT_STYLE_RULES = {
        // General styles
      { "div.title", "Title", "padding-top: 0.4em; padding-bottom: 0.4em; " +
        "font-size: 120%; font-weight: bold; text-align: center;"},
      { "img.top-image", "Top image", "display: block; margin-left: auto; " +
        "margin-right: auto; margin-bottom: 10px;"},
      { "div.text-line", "Line with text", "padding-top: 0.4em;" },
      { "div.blank-line", "Blank line", "padding-top: 0;" },
      { "span.device-id", "Device ID", "font-size: 120%; font-weight: bold;"},
        // Input form styles
      { "div.input-form", "Input Form", "padding-top: 0; padding-bottom: 20em;" },
      { "#input-access-code", "Input Access Code box", "width: 100%; margin-top: 0.3em; font-size: 140%;" },
      { "#input-device-id", "Input Device ID box", "width: 100%; margin-top: 0.3em; font-size: 130%;" },
      { "div.button-block", "Button block", "position: absolute; right: 0px; padding-right: 8px;" },
      { "#submit-button", "Submit button", "margin-top: 0.5em; color: #fff; background-color: #26a69a; " +
        "height: 36px; line-height: 36px; padding: 0 2rem; text-align: center; vertical-align: middle; " +
        "letter-spacing: .5px; border: none; border-radius: 2px; text-transform: uppercase;" },
      { "#submit-button:focus", "Submit button (focussed)", "outline: 0;" }
    };

    public AppSettings() {
        templates = new Templates();
        settings = new DisplaySettings();
        // The length is stored as the string "8", so getAccessCodeLength relies on getIntValue to
        // read it back as 8.
        settings.putString("access-code-length", Integer.toString(8));
        settings.putString("access-code-algorithm", "B");
        languages = new LocaleList();
        styles = new StyleSheet();
        initStyles();
    }

    public Templates getTemplates() {
        return templates;
    }

    public void setAccessCode(String code) {
        accessCode = code;
    }

    public void setDeviceMode(DeviceMode mode) {
        deviceMode = mode;
    }

    public DeviceMode getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean hasAccessCode() {
        return StringUtils.isNotEmpty(accessCode);
    }

    public int getAccessCodeLength() {
        return settings.getIntValue("access-code-length");
    }

    public DisplaySettings getSettings() {
        return settings;
    }

    public LocaleList getLanguages() {
        return languages;
    }

    /**
     * Named values of the access screens, e.g. "top-image".
     */
    public DisplaySettings getProperties() {
        return properties;
    }

    /**
     * The UI strings of the default language.
     */
    public StringTable getTranslations() {
        // This call can change the list: when no bundle's code matches the default code (compared
        // case-insensitively), findOrAddLanguage appends an empty bundle. A fresh list therefore
        // gains an "en" bundle, and this returns its empty table.
        return languages.findOrAddLanguage(languages.getDefaultLanguage()).getStrings();
    }

    public StyleSheet getStyles() {
        return styles;
    }

    public void initStyles() {
        for (int i = 0; i < DEFAULT_STYLE_RULES.length; i++) {
            String selector = DEFAULT_STYLE_RULES[i][0];
            String name     = DEFAULT_STYLE_RULES[i][1];
            String rule     = DEFAULT_STYLE_RULES[i][2];

            // A row with a selector becomes a style that is flagged built-in; a row with an empty
            // selector adds a category named by its second column instead.
            if (StringUtils.isNotEmpty(selector)) {
                getStyles().addStyle(selector, name, rule, "").setBuiltIn(true);
            } else {
                getStyles().addCategory(name);
            }
        }
    }
}
