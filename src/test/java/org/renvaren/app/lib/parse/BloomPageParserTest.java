/*
 * Feeds one Bloom HTML document through the page parser and checks that only numbered content
 * pages become chapters. Each chapter carries the document's head with its own page markup, its
 * first picture, a track of sentence audio files, and background audio or pan-and-zoom data. Cover
 * and back-matter pages are left out. A second test shows a continuous-audio book chaining later
 * pages to earlier ones, and a third shows that a final rectangle alone gives no picture
 * rectangle.
 */
package org.renvaren.app.lib.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvaren.app.lib.common.model.RecordingInfo;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.PageKind;
import org.renvaren.app.lib.model.PlaybackMode;
import org.renvaren.app.lib.model.Track;

public class BloomPageParserTest {
    /**
     * Five pages: a cover; three numbered pages (two sentences with background audio at half
     * volume, two pictures with one sentence, and a background image with start and end rectangles
     * and a duration); then back matter.
     */
    static final String DOCUMENT = "<html>\n<head><meta name=\"BloomFormatVersion\" content=\"2.0\"></head>\n<body>\n"
            + "<div class=\"bloom-page cover coverColor\"><img src=\"cover.png\"></div>\n"
            + "<div class=\"bloom-page numberedPage\" data-backgroundaudio=\"audio/river.mp3\" data-backgroundaudiovolume=\"0.5\">"
            + "<img src=\"fish.png\"><span class=\"audio-sentence\" id=\"s1\">One.</span>"
            + "<span class=\"audio-sentence\" id=\"s2\">Two.</span></div>\n"
            + "<div class=\"bloom-page numberedPage\"><img src=\"boat.png\"><img src=\"net.png\">"
            + "<span class=\"audio-sentence\" id=\"s3\">Three.</span></div>\n"
            + "<div class=\"bloom-page numberedPage\"><div class=\"bloom-backgroundImage\" "
            + "style=\"background-image: url(&quot;sea.jpg&quot;)\" data-initialrect=\"0 0 0.5 0.5\" "
            + "data-finalrect=\"0.5 0.5 0.5 0.5\" data-duration=\"4.5\"></div></div>\n"
            + "<div class=\"bloom-page bloom-backMatter\"><span class=\"audio-sentence\" id=\"s9\">End.</span></div>\n"
            + "</body>\n</html>";

    @Test
    public void parsesContentPagesOnly() {
        Book book = new Book();
        assertTrue(BloomPageParser.isBloomDocument(DOCUMENT));
        new BloomPageParser(book).parsePages(DOCUMENT, new RecordingInfo("bloom"));

        // Only the three numbered pages count; the cover and back matter are skipped.
        assertEquals(3, book.getChapters().size());
        assertEquals(PageKind.PICTURE_STORY, book.getPageKind());

        Chapter first = book.getChapter(1);
        // Each chapter is a whole HTML page, keeping the document's opening and head but only its
        // own page's content.
        assertTrue(first.getHtml().startsWith("<html>"));
        assertTrue(first.getHtml().contains("BloomFormatVersion"));
        assertTrue(first.getHtml().contains("id=\"s2\">Two.</span>"));
        assertFalse(first.getHtml().contains("boat.png"));
        assertEquals("fish.png", first.getPicture());
        Track track = first.getTrack();
        assertEquals(2, track.getAudioFiles().size());
        // Each sentence id becomes an audio file named by the id plus .mp3, carrying the source of
        // the RecordingInfo passed in.
        assertEquals("s1.mp3", track.getAudioFiles().get(0).getFilename());
        assertEquals("s2", track.getAudioFiles().get(1).getId());
        assertEquals("bloom", track.getAudioFiles().get(1).getSource());
        assertEquals("river.mp3", track.getBackgroundAudio().getFilename());
        // The volume attribute 0.5 is stored as a percentage, 50.
        assertEquals(50, track.getBackgroundAudio().getVolume());
        assertEquals(PlaybackMode.PLAY_FILE, track.getPlaybackMode());

        Chapter second = book.getChapter(2);
        // The first img is taken as the picture, so net.png is passed over for boat.png.
        assertEquals("boat.png", second.getPicture());
        assertEquals("s3.mp3", second.getTrack().getAudioFiles().get(0).getFilename());
        assertEquals(PlaybackMode.PLAY_TRACK, second.getTrack().getPlaybackMode());

        Chapter third = book.getChapter(3);
        // For a background-image div, the picture comes from the CSS url with the &quot; quotes
        // removed.
        assertEquals("sea.jpg", third.getPicture());
        assertEquals("0 0 0.5 0.5", third.getPictureRect().getInitialRect());
        assertEquals("0.5 0.5 0.5 0.5", third.getPictureRect().getFinalRect());
        // data-duration is in seconds, so 4.5 becomes 4500 milliseconds.
        assertEquals(4500, third.getTrack().getDuration());
        // The last chapter gets the document's closing tags, while back-matter text such as s9
        // stays out.
        assertTrue(third.getHtml().endsWith("</body>\n</html>"));
        assertFalse(third.getHtml().contains("s9"));
    }

    @Test
    public void continuousAudioBooksGoOnFromThePreviousPage() {
        Book book = new Book();
        book.setContinuousAudio(true);
        // A null RecordingInfo leaves each audio file's source null.
        new BloomPageParser(book).parsePages(DOCUMENT, null);

        assertEquals(PlaybackMode.PLAY_FILE, book.getChapter(1).getTrack().getPlaybackMode());
        // With continuous audio set, the second page continues from the previous one instead of
        // taking the PLAY_TRACK mode it got above.
        assertEquals(PlaybackMode.CONTINUE_FROM_PREVIOUS, book.getChapter(2).getTrack().getPlaybackMode());
        assertNull(book.getChapter(2).getTrack().getAudioFiles().get(0).getSource());
    }

    @Test
    public void finalRectNeedsAnInitialRect() {
        Book book = new Book();
        // This minimal document has no meta tag and uses a single-quoted url; the picture is still
        // found, but data-finalrect without data-initialrect gives no rectangle.
        new BloomPageParser(book).parsePages("<head></head><body>\n<div class=\"bloom-page\">"
                + "<div class=\"bloom-backgroundImage\" style=\"background-image: url('a.jpg')\" "
                + "data-finalrect=\"0 0 1 1\"></div></div></body>", null);

        assertEquals("a.jpg", book.getChapter(1).getPicture());
        assertFalse(book.getChapter(1).hasPictureRect());
    }
}
