/*
 * Follows each kind of link a rendered chapter can hold by handing its href straight to the web
 * view's client, as a tap in the page would. Note, cross-reference, range, glossary and endnote
 * links fill a dialog tagged "popup", whose HTML each new tap replaces. Image links open a dialog
 * tagged "image", and verse links set the project's current verse. Links with a scheme start a
 * VIEW or DIAL intent, which the shadow activity records.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import org.renvaren.app.android.scripture.ScriptureApplication;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static final int MENU_BOOKS = 1;

    /** Taps a link of the page the way the web view would. */
    private static void tap(WebView web, String href) {
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
            href.contains(":") ? href : "file:///android_asset/" + href);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Moves pane 0 to a page index and returns the web view of the page now shown there.
     */
    private static WebView chapter(AppMainActivity activity, int page) {
        Screen.pager(activity, 0).setCurrentItem(page);
        return Screen.webView(Screen.currentPage(activity).getView());
    }

    private static Fragment dialog(AppMainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static WebView popup(AppMainActivity activity) {
        return Screen.webView(dialog(activity, "popup").getView());
    }

    /**
     * Clicks the entry with exactly this text in the latest popup window the application opened,
     * such as the book list behind the books menu.
     */
    private static void select(AppMainActivity activity, String text) {
        Screen.withText(Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFootnoteLinkShowsItsNoteInThePopup() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Page 1 is Genesis 1, and F-0 is its first footnote link.
        tap(chapter(activity, 1), "F-0");
        assertTrue(Screen.html(popup(activity)).contains("<span class=\"ft\">Or, “wind”.</span>"));
        // Its y is counted from the top of the screen, so it stands near the bottom.
        WindowManager.LayoutParams window = ((DialogFragment) dialog(activity, "popup")).getDialog().getWindow().getAttributes();
        // Only the vertical part of the gravity is checked. TOP makes the window's y an offset
        // from the top of the screen.
        assertEquals(Gravity.TOP, window.gravity & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void crossReferenceRelatedGlossaryVerseAndOutsideLinks() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        WebView page = chapter(activity, 1);
        // X-0 opens the first cross-reference. Its popup gives the target as a link, R-0, next to
        // the verse text.
        tap(page, "X-0");
        String xref = Screen.html(popup(activity));
        assertTrue(xref, xref.contains("<a href=\"R-0\">Jhn 1:4-5</a>") && xref.contains("In him was life"));
        // A link inside the popup: the range's text
        tap(popup(activity), "R-0");
        String range = Screen.html(popup(activity));
        assertTrue(range, range.contains("John 1:4-5") && range.contains("In him was life") && range.contains("The light shines"));
        // The glossary word "light|Light" inside it
        tap(popup(activity), "G-0-0");
        assertTrue(Screen.html(popup(activity)).contains("What lets us see"));

        // Glossary links in the chapter itself open the same popup as those tapped inside it.
        tap(page, "G-0-1");
        assertTrue(Screen.html(popup(activity)).contains("The breath or wind of God"));

        // A verse link opens no popup; instead it makes its number the project's current verse id.
        tap(page, "V-2");
        assertEquals("2", ((ScriptureApplication) activity.getApplication()).getProject().getCurrentVerseId());

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Links with a scheme leave the app. Web and mail links start ACTION_VIEW with the href as
        // data, and a phone link starts ACTION_DIAL.
        tap(page, "https://ebible.org/web/");
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://ebible.org/web/", intent.getAction() + " " + intent.getData());
        tap(page, "mailto:someone@example.org");
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " mailto:someone@example.org", intent.getAction() + " " + intent.getData());
        tap(page, "tel:+15550100");
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+15550100", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void imageAndEndnoteLinks() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(MENU_BOOKS);
        ShadowLooper.idleMainLooper();
        select(activity, "John");
        // John opens on its title page; its introduction and chapter 1 follow.
        tap(chapter(activity, 2), "I-0");
        Fragment viewer = dialog(activity, "image");
        assertEquals("images/light.png", viewer.getArguments().getString("image-filename"));
        ImageView image = (ImageView) viewer.getView().findViewById(org.renvaren.app.android.common.R.id.imgView);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The page after John 1 holds endnote link E-0, whose popup shows the note's text.
        tap(chapter(activity, Screen.pager(activity, 0).getCurrentItem() + 1), "E-0");
        assertTrue(Screen.html(popup(activity)).contains("Cana was a village in Galilee."));
    }
}
