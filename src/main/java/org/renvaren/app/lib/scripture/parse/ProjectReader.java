/*
 * Parses a project XML stream with the JDK DOM parser and builds a Project from the root element's
 * attributes and its top-level child elements. read drives the whole process: it dispatches each
 * child by tag name, either to a reader method or to an inline loop, and every helper writes
 * straight into objects reached through the project, its state or its ReaderConfig. Child elements
 * are walked through children, which skips text and comment nodes. Numeric attributes go through
 * intAttr, and space-separated lists go through words. Tags that read does not recognise are
 * ignored, and collections are appended in document order.
 */
package org.renvaren.app.lib.scripture.parse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.renvaren.app.lib.common.model.AppSettings;
import org.renvaren.app.lib.common.model.AudioSourceType;
import org.renvaren.app.lib.common.model.ContentSource;
import org.renvaren.app.lib.common.model.DesignSize;
import org.renvaren.app.lib.common.model.DeviceMode;
import org.renvaren.app.lib.common.model.DisplaySettings;
import org.renvaren.app.lib.common.model.Expiration;
import org.renvaren.app.lib.common.model.IllustrationPosition;
import org.renvaren.app.lib.common.model.LocaleBundle;
import org.renvaren.app.lib.common.model.Locator;
import org.renvaren.app.lib.common.model.Orientation;
import org.renvaren.app.lib.common.model.VerseGroup;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.config.LayoutConfig;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.PageKind;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.scripture.contents.ContentLink;
import org.renvaren.app.lib.scripture.contents.ContentLinkType;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.model.Language;
import org.renvaren.app.lib.scripture.model.TrackTiming;

/**
 * Reads a project description (project.xml) into a project: the app's name and settings, access,
 * colour themes, styles, UI strings, illustrations, layouts, collections with their books, and
 * contents screens. The books' text is read later, from each book's file.
 */
public class ProjectReader {
    /**
     * Parser configuration and SAX errors are wrapped in IOException, so a caller handles a single
     * exception type for both unreadable streams and malformed XML.
     */
    public Project read(InputStream in) throws IOException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            throw new IOException(e);
        }
        Element root = doc.getDocumentElement();
        Project project = new Project();
        ReaderConfig config = project.getConfig();
        config.setAppName(root.getAttribute("name"));
        // The root's language attribute is used twice: once as the config's language code and once
        // as the default UI language.
        config.setLanguageCode(root.getAttribute("language"));
        config.getAppSettings().getLanguages().setDefaultLanguage(root.getAttribute("language"));
        // font-size is optional and is left unset when absent; a non-numeric value makes parseInt
        // throw NumberFormatException.
        if (root.hasAttribute("font-size")) {
            config.setFontSize(Integer.parseInt(root.getAttribute("font-size")));
        }
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("settings")) {
                readValues(e, config.getSettings());
            } else if (tag.equals("design-size")) {
                config.setDesignSize(new DesignSize(intAttr(e, "width"), intAttr(e, "height")));
            } else if (tag.equals("access")) {
                readAccess(e, config);
            } else if (tag.equals("colors")) {
                readColors(e, config);
            } else if (tag.equals("styles")) {
                readStyles(e, config);
            } else if (tag.equals("strings")) {
                // Each child's k attribute becomes a key and its whole text content the value,
                // untrimmed, in the bundle that findOrAddLanguage returns for the lang attribute.
                LocaleBundle bundle = config.getAppSettings().getLanguages().findOrAddLanguage(e.getAttribute("lang"));
                for (Element s : children(e)) {
                    bundle.putString(s.getAttribute("k"), s.getTextContent());
                }
            } else if (tag.equals("illustrations")) {
                for (Element p : children(e)) {
                    // IllustrationPosition.valueOf needs an exact, case-sensitive constant name
                    // and throws IllegalArgumentException for anything else, including a missing
                    // attribute.
                    project.getState().getIllustrations().putLocator(
                        IllustrationPosition.valueOf(p.getAttribute("position")),
                        Orientation.fromName(p.getAttribute("orientation")),
                        new Locator(p.getAttribute("path")));
                }
            } else if (tag.equals("layouts")) {
                readLayouts(e, config);
            } else if (tag.equals("input-buttons")) {
                // Each child becomes one group whose symbols are its text split on white space;
                // trimming first avoids an empty leading item, so " a  b " gives "a" and "b",
                // while empty text still gives one empty item.
                for (Element g : children(e)) {
                    VerseGroup group = config.getInputButtons().addGroup();
                    for (String symbol : g.getTextContent().trim().split("\\s+")) {
                        group.addItem(symbol);
                    }
                }
            } else if (tag.equals("collection")) {
                // readCollection receives the project because a book marked songs="true" sets the
                // project's song book id.
                project.getCollections().add(readCollection(e, project));
            } else if (tag.equals("contents")) {
                readContents(e, project);
            }
        }
        return project;
    }

    /**
     * Values as {@code <set k="name" v="value"/>}.
     */
    private void readValues(Element parent, DisplaySettings values) {
        for (Element e : children(parent)) {
            // DOM getAttribute returns an empty string for an absent attribute, so a set element
            // without v stores "" rather than null.
            values.putString(e.getAttribute("k"), e.getAttribute("v"));
        }
    }

    private void readAccess(Element access, ReaderConfig config) {
        AppSettings settings = config.getAppSettings();
        // device-mode is applied only when present, so the settings keep their current mode
        // otherwise.
        if (access.hasAttribute("device-mode")) {
            settings.setDeviceMode(DeviceMode.fromName(access.getAttribute("device-mode")));
        }
        for (Element e : children(access)) {
            String tag = e.getTagName();
            if (tag.equals("expiry")) {
                Expiration expiration = config.getExpiration();
                // parseBoolean yields true only for "true" in any case, so a missing or misspelt
                // enabled or exit attribute means false.
                expiration.setEnabled(Boolean.parseBoolean(e.getAttribute("enabled")));
                expiration.setDate(e.getAttribute("date"));
                expiration.setDays(intAttr(e, "days"));
                expiration.setExitRequired(Boolean.parseBoolean(e.getAttribute("exit")));
                // The expiry message is the element's trimmed text content.
                expiration.setMessage(e.getTextContent().trim());
            } else if (tag.equals("device")) {
                settings.getTemplates().getDeviceIds().add(e.getAttribute("id"));
            } else if (tag.equals("serial")) {
                settings.getTemplates().getSerials().add(e.getAttribute("id"));
            } else if (tag.equals("restricted-sdk")) {
                // Each restricted-sdk element adds one integer version to the device restrictions.
                config.getDeviceRestrictions().getSdkVersions().add(intAttr(e, "version"));
            } else if (tag.equals("set")) {
                settings.getProperties().putString(e.getAttribute("k"), e.getAttribute("v"));
            }
        }
    }

    /**
     * Colours as {@code <color name="TextColor" Normal="#000000" Sepia="#5B4636" Dark="#E0E0E0"/>}.
     */
    private void readColors(Element colors, ReaderConfig config) {
        for (Element e : children(colors)) {
            // Every attribute other than name names a theme and carries that theme's value, so
            // Sepia="#5B4636" on color TextColor stores TextColor for theme Sepia.
            for (int i = 0; i < e.getAttributes().getLength(); i++) {
                Node a = e.getAttributes().item(i);
                if (!a.getNodeName().equals("name")) {
                    config.getColorThemes().putColor(e.getAttribute("name"), a.getNodeName(), a.getNodeValue());
                }
            }
        }
        // The theme attribute on the colors element, if present, selects the current colour theme.
        if (colors.hasAttribute("theme")) {
            config.setColorTheme(colors.getAttribute("theme"));
        }
    }

    /**
     * Styles as {@code <style name="body">color: TextColor;</style>}.
     */
    private void readStyles(Element styles, ReaderConfig config) {
        for (Element e : children(styles)) {
            String rule = e.getTextContent().trim();
            // A missing final semicolon is added, so "color: TextColor" becomes "color:
            // TextColor;"; an empty rule stays empty.
            if (!rule.isEmpty() && !rule.endsWith(";")) {
                rule += ";";
            }
            config.getStyles().addStyle(e.getAttribute("name"), e.getAttribute("name"), rule, "");
        }
    }

    /**
     * Layouts as {@code <layout type="TWO_PANE" enabled="true" collections="C01 C02"/>}.
     */
    private void readLayouts(Element layouts, ReaderConfig config) {
        // The current attribute is required here: LayoutType.valueOf throws
        // IllegalArgumentException on an empty or unknown name.
        config.setCurrentLayout(LayoutType.valueOf(layouts.getAttribute("current")));
        for (Element e : children(layouts)) {
            LayoutConfig layout = config.getLayoutSettings().getLayoutConfig(LayoutType.valueOf(e.getAttribute("type")));
            layout.setEnabled(Boolean.parseBoolean(e.getAttribute("enabled")));
            // words drops empty pieces, so a layout without a collections attribute gets no
            // references.
            for (String id : words(e.getAttribute("collections"))) {
                layout.getReferences().addReference(id);
            }
        }
    }

    private BookCollection readCollection(Element c, Project project) {
        Language language = new Language(c.getAttribute("language"));
        // Only the exact value "rtl" makes the language right to left; anything else, or no
        // attribute, means left to right.
        language.setRightToLeft(c.getAttribute("direction").equals("rtl"));
        // Without a digits attribute the Numerals keep their default ASCII digits.
        if (c.hasAttribute("digits")) {
            language.getNumerals().setDigits(c.getAttribute("digits"));
        }
        BookCollection collection = new BookCollection(c.getAttribute("id"), language);
        collection.setName(c.getAttribute("name"));
        collection.setTitle(c.getAttribute("title"));
        collection.setReversed(Boolean.parseBoolean(c.getAttribute("reversed")));
        for (Element e : children(c)) {
            if (e.getTagName().equals("features")) {
                readValues(e, collection.getFeatures());
            } else if (e.getTagName().equals("book")) {
                Book book = readBook(e, collection);
                // Books are added to the language's list in document order; if several books are
                // marked songs="true", the last one read is the song book.
                language.getBooks().add(book);
                if (Boolean.parseBoolean(e.getAttribute("songs"))) {
                    project.setSongBookId(book.getId());
                }
            }
        }
        return collection;
    }

    /**
     * A book as {@code <book id="JHN" name="John" abbr="Jhn" group="Gospels" group-key="..."/>},
     * its file books/(collection)/(id).usfm unless given; inside it, its settings, audio sources
     * and chapter audio ({@code <audio chapter="1" file="JHN_01.mp3" timing="JHN_01.txt"/>}).
     * The songs book is marked songs="true", a glossary glossary="true", a picture book
     * kind="picture" (continuous-audio="true" when its pages' audio goes on from page to page).
     */
    private Book readBook(Element b, BookCollection collection) {
        Book book = new Book();
        book.setId(b.getAttribute("id"));
        book.setName(b.getAttribute("name"));
        book.setTitle(b.getAttribute("title"));
        book.setAbbreviation(b.getAttribute("abbr"));
        book.setGroup(b.getAttribute("group"));
        book.setGroupKey(b.getAttribute("group-key"));
        // The default path is built from ids, so collection C01 and book JHN give
        // "books/C01/JHN.usfm".
        book.setFilePath(b.hasAttribute("file") ? b.getAttribute("file")
            : "books/" + collection.getId() + "/" + book.getId() + ".usfm");
        book.setGlossary(Boolean.parseBoolean(b.getAttribute("glossary")));
        book.setBookTiming(Boolean.parseBoolean(b.getAttribute("book-timing")));
        book.setContinuousAudio(Boolean.parseBoolean(b.getAttribute("continuous-audio")));
        // Only kind="picture" changes the page kind; any other value leaves the Book's default in
        // place.
        if (b.getAttribute("kind").equals("picture")) {
            book.setPageKind(PageKind.PICTURE_STORY);
        }
        if (b.hasAttribute("image")) {
            book.setImageFileName(b.getAttribute("image"));
        }
        for (Element e : children(b)) {
            String tag = e.getTagName();
            if (tag.equals("set")) {
                book.getConfig().putString(e.getAttribute("k"), e.getAttribute("v"));
            } else if (tag.equals("source")) {
                // The type is upper-cased before valueOf, so its case in the XML does not matter,
                // but an unknown or missing type throws IllegalArgumentException.
                book.putAudioSource(new ContentSource(
                    AudioSourceType.valueOf(e.getAttribute("type").toUpperCase()), e.getAttribute("url")));
            } else if (tag.equals("audio")) {
                // Each audio element adds a track for its chapter number with one audio file; a
                // timing attribute attaches a TrackTiming that holds only the file name and is not
                // loaded here.
                Track track = book.addTrack(intAttr(e, "chapter"));
                track.addAudioFile(e.getAttribute("file"));
                if (e.hasAttribute("timing")) {
                    track.setTiming(new TrackTiming(e.getAttribute("timing")));
                }
            }
        }
        return book;
    }

    /**
     * Screens as {@code <screen id="main" title="..."><link title="..." screen="more"/>
     * <link title="..." reference="JHN.1.1"/></screen>}.
     */
    private void readContents(Element contents, Project project) {
        for (Element s : children(contents)) {
            ContentsScreen screen = new ContentsScreen(s.getAttribute("id"), s.getAttribute("title"));
            for (Element l : children(s)) {
                // A link with a screen attribute points to that screen; any other link is treated
                // as a reference link, with an empty reference when that attribute is missing too.
                screen.getLinks().add(l.hasAttribute("screen")
                    ? new ContentLink(l.getAttribute("title"), ContentLinkType.LINK_TO_SCREEN, l.getAttribute("screen"))
                    : new ContentLink(l.getAttribute("title"), ContentLinkType.LINK_TO_REFERENCE, l.getAttribute("reference")));
            }
            project.getContents().getScreens().add(screen);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        // Walks the direct children by sibling links and keeps only element nodes, so whitespace
        // text and comments between tags never reach the tag checks.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static int intAttr(Element e, String name) {
        // An absent attribute reaches StringUtils.parseInteger as an empty string.
        return StringUtils.parseInteger(e.getAttribute(name));
    }

    private static List<String> words(String text) {
        List<String> list = new ArrayList<String>();
        // Splitting "" or all-space text yields one empty piece, which the isEmpty check drops; so
        // "  C01   C02 " gives C01 and C02, and "" gives an empty list.
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                list.add(word);
            }
        }
        return list;
    }
}
