/*
 * Checks how a scripture range is parsed from a dotted reference or from separate parts, and how
 * its verse numbers are formatted.
 */
package org.renvaren.app.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeTest {

    @Test
    public void parsesReferences() {
        // MAT.5.3-7 gives book MAT, chapter 5 as both start and end, and verses 3 to 7.
        Range range = new Range("MAT.5.3-7");
        assertEquals("MAT", range.getName());
        assertEquals(5, range.getStart());
        assertEquals(5, range.getEnd());
        assertEquals(3, range.getFirst());
        assertEquals(7, range.getLast());
        assertEquals("3-7", range.formatNumbers());

        // Text before the bar is dropped; a reference with no verse part has no first verse and
        // formats as empty.
        Range prefixed = new Range("C02|JHN.3");
        assertEquals("JHN", prefixed.getName());
        assertEquals(3, prefixed.getStart());
        assertFalse(prefixed.hasFirst());
        assertEquals("", prefixed.formatNumbers());

        assertNull(new Range("").getName());
    }

    @Test
    public void rangesOfVersesWithOtherDashesAndDigits() {
        // The verse text uses non-ASCII digits and a non-ASCII dash, and still yields verses 4 to
        // 6.
        Range range = new Range("LUK", 2, "\u0664\u2013\u0666");
        assertEquals(4, range.getFirst());
        assertEquals(6, range.getLast());

        range.setEnd(3);
        assertTrue(range.isRange());
        // Across chapters only the first verse is shown.
        assertEquals("4", range.formatNumbers());

        range.setLast("");
        // An empty last verse is stored as 0.
        assertEquals(0, range.getLast());
    }
}
