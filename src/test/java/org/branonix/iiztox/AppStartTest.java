/*
 * Checks the main activity's first launch: the title page, then moving the first pager to later
 * chapters, then that a rebuilt activity reopens on the chapter last shown.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void showsTheFirstBookFromItsTitlePageAndSwipesToTheNextChapter() {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity activity = controller.get();
        assertEquals("Scripture Reader", activity.getSupportActionBar().getTitle());
        String title = Screen.currentHtml(activity);
        assertTrue(title, title.contains("Genesis"));

        // Index 0 held the title page, so index 1 is expected to be the first chapter and index 2
        // the next.
        Screen.pager(activity, 0).setCurrentItem(1);
        String chapter = Screen.currentHtml(activity);
        assertTrue(chapter, chapter.contains("The creation"));
        // Verse numbers are expected as links of the form V-1, and footnote markers as links
        // starting at F-0.
        assertTrue(chapter.contains("href=\"V-1\">1</a> In the beginning"));
        assertTrue(chapter.contains("href=\"F-0\""));

        Screen.pager(activity, 0).setCurrentItem(2);
        assertTrue(Screen.currentHtml(activity).contains("The seventh day"));

        // The last chapter read is where the next start opens.
        controller.pause().stop().destroy();
        // setup() creates this activity with no saved state, so the position has to come from
        // something that outlives the destroyed activity.
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertTrue(Screen.currentHtml(again).contains("The seventh day"));
    }
}
