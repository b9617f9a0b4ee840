package org.renvaren.app.lib.common.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class XmlUtils {
    /**
     * Names take word characters, ':', '.' and '-'. A value must be double- or single-quoted; an
     * unquoted one is not matched at all.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    /**
     * The attributes of a tag's text, such as {@code class="page" id='p1'}; values are kept as
     * written, entities included.
     */
    public static Attributes parseAttributes(String text) {
        AttributesImpl attrs = new AttributesImpl();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            // Group 2 holds a double-quoted value and group 3 a single-quoted one; only one
            // matches. An empty value gives "", not null.
            String value = m.group(2) != null ? m.group(2) : m.group(3);
            // No namespace URI; the local and qualified names are both the name as written.
            attrs.addAttribute("", m.group(1), m.group(1), "CDATA", value);
        }
        return attrs;
    }
}
