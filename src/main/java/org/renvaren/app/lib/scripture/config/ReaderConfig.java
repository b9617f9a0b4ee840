package org.renvaren.app.lib.scripture.config;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.ProjectSettings;
import org.renvaren.app.lib.common.model.DesignSize;
import org.renvaren.app.lib.common.model.DeviceRestrictions;
import org.renvaren.app.lib.common.model.DisplaySettings;
import org.renvaren.app.lib.common.model.Expiration;
import org.renvaren.app.lib.common.model.LocaleList;
import org.renvaren.app.lib.common.model.StringEntry;
import org.renvaren.app.lib.common.model.VerseGroupList;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.config.LayoutSettings;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.scripture.model.Language;
import org.renvaren.app.lib.scripture.parse.usfm.UsfmConfig;
import org.renvaren.app.lib.scripture.view.LayoutMode;

/**
 * The config of a reader app: its name, the reader's font size, features and settings, styles
 * and colour themes, layouts, UI strings and access settings.
 */
public class ReaderConfig extends ProjectSettings {
    /**
     * From the default 20, each step gives 22, 24 and so on up to 40.
     */
    private static final int FONT_SIZE_STEP = 2;

    private String appName = "";
    private String languageCode = "en";
    private int fontSize = 20;
    private int minFontSize = 12;
    private int maxFontSize = 40;
    private DisplaySettings settings = new DisplaySettings();
    private DesignSize designSize = new DesignSize(320, 480);
    private Expiration expiration = new Expiration();
    private DeviceRestrictions deviceRestrictions = new DeviceRestrictions();
    private boolean expiryMessageShown;
    private boolean licensed;
    private LayoutSettings layoutSettings = new LayoutSettings();
    private LayoutType currentLayout = LayoutType.SINGLE_PANE;
    private VerseGroupList inputButtons = new VerseGroupList();
    private UsfmConfig usfmConfig = new UsfmConfig();

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    // Font size

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // Clamped to the range: 50 becomes 40 and 5 becomes 12. This relies on minFontSize <=
        // maxFontSize, which holds for the fixed values here.
        this.fontSize = Math.max(minFontSize, Math.min(maxFontSize, fontSize));
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    /**
     * One step larger, up to the largest size.
     */
    public void increaseFontSize() {
        // From 39, adding 2 gives 41, which is clamped to 40.
        setFontSize(fontSize + FONT_SIZE_STEP);
    }

    /**
     * One step smaller, down to the smallest size.
     */
    public void decreaseFontSize() {
        // From 13, subtracting 2 gives 11, which is clamped to 12.
        setFontSize(fontSize - FONT_SIZE_STEP);
    }

    // Features and settings

    /**
     * The features ("hide-empty-chapters", "pinch-zoom" ...) and settings ("search-accents-default"
     * ...) of the reader, by name.
     */
    public DisplaySettings getSettings() {
        return settings;
    }

    public boolean isFeatureEnabled(String name) {
        return settings.getBoolean(name);
    }

    /**
     * The reader's options are in use.
     */
    public boolean isEnabled() {
        // Always true; nothing here turns the options off.
        return true;
    }

    public boolean isIllustrationsEnabled() {
        return settings.getBoolean("illustrations");
    }

    /**
     * A setting for a language: the UI string of that language if there is one, else the setting.
     */
    public String getValue(String languageCode, String key) {
        // A UI string for the language wins. The setting is used only when the translation is
        // null.
        String value = getTranslations().getString(languageCode, key);
        return value != null ? value : settings.getValue(key);
    }

    public DesignSize getDesignSize() {
        return designSize;
    }

    public void setDesignSize(DesignSize designSize) {
        this.designSize = designSize;
    }

    /**
     * The symbols offered as input buttons on the search screen.
     */
    public VerseGroupList getInputButtons() {
        return inputButtons;
    }

    public UsfmConfig getUsfmConfig() {
        return usfmConfig;
    }

    // Styles and colours

    public String getStyleProperty(String styleName, String property) {
        return getPropertyValue(styleName, property);
    }

    /**
     * A property of a style, with a colour name resolved in the current theme.
     */
    public String getStyleValue(Style style, String property) {
        // A value that is not a colour name passes through unchanged.
        return getColorThemes().resolve(style.getString(property), getThemeName());
    }

    /**
     * The style with the name, the same for every language and book of the project; an empty
     * style when there is none.
     */
    public Style getStyle(String name, Language language) {
        Style style = getStyles().getStyle(name);
        // A missing style gives a new empty Style on each call; it is not stored, so changes to it
        // are lost.
        return style != null ? style : new Style(name, name, "");
    }

    public Style getStyle(String name, Language language, Book book) {
        // The book does not affect the result.
        return getStyle(name, language);
    }

    public String getBackgroundColor() {
        return getPropertyValue("ui.background", "background-color");
    }

    public String getContentsBackgroundColor() {
        return getPropertyValue("ui.contents", "background-color");
    }

    /**
     * The colour a highlighted verse fades to: the page background.
     */
    public String getFadeColor() {
        return getBackgroundColor();
    }

    // Layouts

    public LayoutSettings getLayoutSettings() {
        return layoutSettings;
    }

    public LayoutType getCurrentLayout() {
        return currentLayout;
    }

    public void setCurrentLayout(LayoutType currentLayout) {
        this.currentLayout = currentLayout;
    }

    public LayoutMode getLayoutMode() {
        // Every LayoutType needs a LayoutMode constant with the same name, or valueOf throws
        // IllegalArgumentException.
        return LayoutMode.valueOf(currentLayout.name());
    }

    // UI strings

    /**
     * The UI strings of every language, by language code.
     */
    public LocaleList getTranslations() {
        return getAppSettings().getLanguages();
    }

    /**
     * The UI strings of the project's language, by key.
     */
    public Map<String, String> getUiStrings() {
        // A new map is built on each call. Later entries with the same key overwrite earlier ones.
        Map<String, String> strings = new HashMap<String, String>();
        for (StringEntry entry : getAppSettings().getTranslations()) {
            strings.put(entry.getKey(), entry.getValue());
        }
        return strings;
    }

    // Access

    public Expiration getExpiration() {
        return expiration;
    }

    public boolean isExpiryMessageShown() {
        return expiryMessageShown;
    }

    public void setExpiryMessageShown(boolean expiryMessageShown) {
        this.expiryMessageShown = expiryMessageShown;
    }

    public DeviceRestrictions getDeviceRestrictions() {
        return deviceRestrictions;
    }

    /**
     * True when the project's fonts may be used on every device without being checked.
     */
    public boolean isLicensed() {
        return licensed;
    }
}
