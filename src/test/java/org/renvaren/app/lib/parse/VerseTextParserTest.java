/*
 * Feeds tab-separated timing lines (start, end, label) to the verse text parser and checks the
 * references it adds to a track, with times in milliseconds. Labels are sorted into headings,
 * whole verses or ranges, lettered phrases and repeats, and trailing punctuation is split off. A
 * list of known names lets other labels count as verses.
 */
package org.renvaren.app.lib.parse;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.renvaren.app.lib.model.ReferenceLevel;
import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.model.VerseReference;
import org.renvaren.app.lib.model.VerseReferenceList;

public class VerseTextParserTest {

    @Test
    public void parsesTimingLines() {
        Track track = new Track(1);
        // Nine lines give seven references: "-" and the line with no tab add none.
        new VerseTextParser().parse(Arrays.asList(
                "0.0\t1.5\ts1",
                "1.5\t1.5\t1",
                "3.0\t5.0\t2-3",
                "5.0\t6.0\t4a",
                "6.0\t7.0\t4b",
                "7.0\t7.0\t5a_2",
                "8.0\t8.5\t-",
                "8.5\t9.0\t6!",
                "no tab here"), track, Collections.<String>emptyList());

        VerseReferenceList refs = track.getReferences();
        assertEquals(7, refs.size());
        // An s-prefixed label becomes a heading named by the whole label, with an empty verse
        // label.
        assertReference(refs.get(0), ReferenceLevel.HEADING_LEVEL, "", "", 1, 0, 1500);
        assertEquals("s1", refs.get(0).getHeading());
        // A single-point verse ends where the next line starts.
        assertReference(refs.get(1), ReferenceLevel.VERSE_LEVEL, "1", "", 1, 1500, 3000);
        assertReference(refs.get(2), ReferenceLevel.VERSE_LEVEL, "2-3", "", 1, 3000, 5000);
        // A trailing letter splits a verse into phrases: 4a and 4b are parts a and b of verse 4.
        assertReference(refs.get(3), ReferenceLevel.PHRASE_LEVEL, "4", "a", 1, 5000, 6000);
        assertReference(refs.get(4), ReferenceLevel.PHRASE_LEVEL, "4", "b", 1, 6000, 7000);
        // "-" adds nothing, but still ends the verse before it.
        assertReference(refs.get(5), ReferenceLevel.PHRASE_LEVEL, "5", "a", 2, 7000, 8000);
        // The trailing ! is kept apart as punctuation, leaving the label 6.
        assertReference(refs.get(6), ReferenceLevel.VERSE_LEVEL, "6", "", 1, 8500, 9000);
        assertEquals("!", refs.get(6).getPunctuation());
    }

    @Test
    public void namedPhrasesAndUnknownText() {
        Track track = new Track(1);
        // "title" matches a listed name and so becomes a verse-level reference; "x y" matches
        // nothing and is kept with level NONE.
        new VerseTextParser().parse(Arrays.asList("0\t1\ttitle", "1\t2\tx y"), track, Arrays.asList("title", "12"));

        assertReference(track.getReferences().get(0), ReferenceLevel.VERSE_LEVEL, "title", "", 1, 0, 1000);
        assertEquals(ReferenceLevel.NONE, track.getReferences().get(1).getLevel());
    }

    private static void assertReference(VerseReference ref, ReferenceLevel level, String label, String part,
            int repeats, int start, int end) {
        assertEquals(level, ref.getLevel());
        assertEquals(label, ref.getVerseLabel());
        assertEquals(part, ref.getPart());
        assertEquals(repeats, ref.getRepeatCount());
        assertEquals(start, ref.getStart());
        assertEquals(end, ref.getEnd());
    }
}
