/*
 * Exercises the contents screen opened from the options menu: links inside it move between its
 * screens, a reference link closes it and opens the chapter at that verse, and reopening it after
 * a reference or after Back shows the screen last open.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.android.scripture.R;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

    /**
     * Idles the main looper first so work queued by the menu click has run before the fragment in
     * the screen container is looked up.
     */
    private static WebView contents(AppMainActivity activity) {
        ShadowLooper.idleMainLooper();
        return Screen.webView(activity.getSupportFragmentManager().findFragmentById(R.id.screen).getView());
    }

    /**
     * Simulates a link tap by passing the absolute asset URL straight to the web view's registered
     * client, then runs UI tasks, delayed ones included, so the app's response is complete.
     */
    private static void follow(WebView web, String link) {
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + link);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void followsScreenAndReferenceLinksAndRestoresTheLastScreen() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(2); // MENU_CONTENTS
        WebView web = contents(activity);
        String html = Screen.html(web);
        assertTrue(html, html.contains("href=\"I-2\"") && html.contains("Well-known verses"));

        follow(web, "I-2");
        html = Screen.html(web);
        assertTrue(html, html.contains("Let there be light"));

        follow(web, "I-0"); // GEN.1.3
        // A reference link hides the contents container and returns to the reading view, placed at
        // Genesis 1:3.
        assertEquals(View.GONE, activity.findViewById(R.id.screen).getVisibility());
        assertTrue(Screen.currentHtml(activity).contains("In the beginning, God created"));
        assertEquals("Genesis 1:3", SelectorTest.reference(activity));

        // Reopening shows the I-2 screen again rather than the top list.
        Shadows.shadowOf(activity).clickMenuItem(2);
        assertTrue(Screen.html(contents(activity)).contains("Let there be light"));
    }

    @Test
    public void reopensOnTheScreenThatWasLeftWithBack() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(2); // MENU_CONTENTS
        follow(contents(activity), "I-2");
        // Back from inside contents closes the container instead of stepping back to the list.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.screen).getVisibility());

        Shadows.shadowOf(activity).clickMenuItem(2);
        assertTrue(Screen.html(contents(activity)).contains("Let there be light"));
    }
}
