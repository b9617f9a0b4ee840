/*
 * Checks time lookups on a timing list of named values: the value at or before a time, the value
 * for a name, the name after a time, and name membership. Names compare regardless of case.
 */
package org.renvaren.app.lib.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimingListTest {

    @Test
    public void lookups() {
        TimingList list = new TimingList();
        list.addTiming("v1", 100);
        list.addTiming(" ", 200);
        list.addTiming("v2", 300);
        list.addTiming("V1", 400);

        // Before the first timing, the lookup gives 0.
        assertEquals(0, list.valueAtOrBefore(50));
        assertEquals(200, list.valueAtOrBefore(250));
        // v1 and V1 match as one name, and the later value, 400, is the one returned.
        assertEquals(400, list.valueForName("v1"));
        assertEquals(-1, list.valueForName("v9"));
        assertEquals(" ", list.nameAfter(100, false));
        // Passing true skips the blank name, so v2 is returned.
        assertEquals("v2", list.nameAfter(100, true));
        assertNull(list.nameAfter(400, false));
        assertTrue(list.containsName("V2"));
        assertFalse(list.containsName("v3"));
    }
}
