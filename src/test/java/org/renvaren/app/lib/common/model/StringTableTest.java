/*
 * Exercises two lookup tables: a keyed string table, where put replaces an existing key and
 * equality ignores the order of entries, and a list of per-language string sets, matched by
 * language code regardless of case, with a default language that can be changed.
 */
package org.renvaren.app.lib.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StringTableTest {

    @Test
    public void tableLookups() {
        StringTable table = new StringTable();
        table.addEntry("empty", "");
        table.putEntry("title", "Old");
        // putEntry on an existing key replaces its value, so the size stays 2.
        table.putEntry("title", "New");

        assertEquals(2, table.size());
        assertEquals("New", table.getValue("title"));
        // Keys are case-sensitive here, unlike the language codes below.
        assertNull(table.getValue("Title"));
        // The first value is returned even when it is empty; getFirstNonEmpty skips past it to
        // "New".
        assertEquals("", table.getFirstValue());
        assertEquals("New", table.getFirstNonEmpty());

        StringTable other = new StringTable();
        other.addEntry("title", "New");
        other.addEntry("empty", "");
        assertEquals(table, other);
        other.putEntry("empty", "x");
        assertNotEquals(table, other);
    }

    @Test
    public void languageLookups() {
        LocaleList languages = new LocaleList();
        languages.findOrAddLanguage("en").putString("ok", "OK");
        languages.findOrAddLanguage("fr").putString("ok", "D'accord");

        assertSame(languages.get(0), languages.findOrAddLanguage("EN"));
        assertEquals(2, languages.size());
        assertEquals("D'accord", languages.getString("FR", "ok"));
        assertNull(languages.getString("de", "ok"));
        // Before setDefaultLanguage is called, the default string comes from English, the first
        // language added.
        assertEquals("OK", languages.getDefaultString("ok"));
        languages.setDefaultLanguage("fr");
        assertEquals("D'accord", languages.getDefaultString("ok"));
    }
}
