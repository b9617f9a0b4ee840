/*
 * Checks the songs book through the main activity's menus. Picking "Songs" in the book popup lists
 * the songs by number, and the by-title item lists them sorted by title. Clicking a row shows that
 * song's page and hides the `R.id.screen` container. A second test opens the song pages view and
 * checks the tab strip's colours, the page count, and that clicking a tab selects that page and
 * renders its song.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.audio.ChapterPage;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    /**
     * Menu item ids as given to `clickMenuItem`; they have to match the ids the activity assigns.
     */
    private static final int MENU_BOOKS = 1;
    private static final int MENU_SONGS_BY_TITLE = 14;
    private static final int MENU_SONG_PAGES = 15;


    /**
     * Builds a row through the adapter without a recycled view and joins number and title with a
     * space, e.g. "2 Amazing Grace".
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.lblNumber)).getText() + " " + ((TextView) row.findViewById(R.id.lblTitle)).getText();
    }

    @Test
    public void choosingTheSongsBookListsItsSongsAndAChosenSongIsShown() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(MENU_BOOKS);
        ShadowLooper.idleMainLooper();
        // The popup is the latest one shown after the books item is clicked; the cell labelled
        // "Songs" picks that book.
        Screen.withText(Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "Songs").performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.lstView);
        assertEquals(3, list.getCount());
        assertEquals("1 Holy, Holy, Holy", row(list, 0));
        assertEquals("2 Amazing Grace", row(list, 1));

        Shadows.shadowOf(activity).clickMenuItem(MENU_SONGS_BY_TITLE);
        ShadowLooper.idleMainLooper();
        list = (ListView) activity.findViewById(R.id.lstView);
        // Sorted by title, the numbers no longer run in order: 3, 2, 1.
        assertEquals("3 All People That on Earth Do Dwell", row(list, 0));
        assertEquals("2 Amazing Grace", row(list, 1));
        assertEquals("1 Holy, Holy, Holy", row(list, 2));

        // Position 1 in the title order is song 2, "Amazing Grace", whose text the page must then
        // hold.
        Shadows.shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // The list's container is hidden once the song page is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.screen).getVisibility());
        assertTrue(Screen.currentHtml(activity).contains("Amazing grace! how sweet the sound"));
    }

    @Test
    public void songPagesAreTabsColouredByTheSelectorTabsStyle() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(MENU_SONG_PAGES);
        ShadowLooper.idleMainLooper();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        // Background and text colours come from the selector tabs style, so a style change shows
        // up here.
        assertEquals(0xFF37474F, ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, tabs.getTextColor());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The tab labelled "1" selects pager item 1.
        Screen.withText(tabs, "1").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        Fragment songs = activity.getSupportFragmentManager().findFragmentById(R.id.screen);
        String html = "";
        // The pager may keep neighbouring pages alive, so the child fragments are searched for the
        // one whose page index is 1. If none is found, `html` stays empty and the check fails.
        for (Fragment page : songs.getChildFragmentManager().getFragments()) {
            if (((ChapterPage) page).getPageIndex() == 1) {
                html = Screen.html(Screen.webView(page.getView()));
            }
        }
        assertTrue(html, html.contains("Holy, holy, holy! Lord God Almighty!"));
    }
}
