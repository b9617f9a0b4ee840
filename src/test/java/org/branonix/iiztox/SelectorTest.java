package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.android.scripture.R;

/**
 * Choosing a book, chapter and verse from the selector popup, and the reference bar that follows
 * the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorTest {

    /** Taps the cell with a tag in the latest popup (in its verse tab with verse true). */
    static void tap(String tag, boolean verse) {
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        (verse ? content.findViewById(R.id.rows2) : content).findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The reference that ScriptureHost shows. */
    static String reference(AppMainActivity activity) {
        // The reference fragment's view is the TextView itself.
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.reference).getView())
                .getText().toString();
    }

    @Test
    public void choosesBookChapterAndVerse() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertEquals("Genesis", reference(activity));
        Shadows.shadowOf(activity).clickMenuItem(1); // MENU_BOOKS
        ShadowLooper.idleMainLooper();
        tap("1", false); // John
        tap("2", false); // chapter 2: opens the verse tab
        tap("2", true); // verse 2
        String html = Screen.currentHtml(activity);
        assertTrue(html, html.contains("wedding in Cana"));
        assertEquals("John 2:2", reference(activity));
        WebView web = Screen.webView(Screen.currentPage(activity).getView());
        // Robolectric loads no page, so the page-finished call is made here. This makes the reader
        // send its script for the chosen verse.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        String script = Shadows.shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("('2'"));

        // A swipe to the next page and back: the bar names the page shown.
        Screen.pager(activity, 0).setCurrentItem(Screen.pager(activity, 0).getCurrentItem() + 1);
        // After a swipe the reference names only the book and chapter.
        assertEquals("John 3", reference(activity));
        Screen.pager(activity, 0).setCurrentItem(Screen.pager(activity, 0).getCurrentItem() - 1);
        assertEquals("John 2", reference(activity));

        // The verse tab opens on the chapter shown, and a verse chosen there is in that chapter.
        Shadows.shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        tap("1", false);
        // The book was tapped again, so verse 3 falls in chapter 1, not in the chapter 2 shown
        // before.
        tap("3", true);
        assertEquals("John 1:3", reference(activity));
    }
}
