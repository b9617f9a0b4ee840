/*
 * Drives the verse editor end to end inside a Robolectric activity. Each test opens the editor
 * with the edit menu item, then reads or changes the EditText text, then clicks the same item
 * again to save and return to the rendered page. The first test also destroys the activity and
 * reloads the project before building a new one, to show the change reached the book. The second
 * checks that an unchanged save leaves the files directory empty. The third edits the title page
 * at pager index 0.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.widget.EditText;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Menu ids clicked by these tests. The edit item is pressed once to open the editor and once
     * more to save and close it.
     */
    private static final int MENU_EDIT = 11;
    private static final int MENU_INSERT_FOOTNOTE = 21;

    /**
     * Clicks a menu item through the activity's shadow, then runs the queued main-looper tasks.
     * This way the page swap or text change the click posts is done before the caller reads the
     * screen.
     */
    private static void click(AppMainActivity activity, int id) {
        Shadows.shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    private static EditText editor(AppMainActivity activity) {
        return (EditText) Screen.currentPage(activity).getView().findViewById(R.id.editor);
    }

    /**
     * Page 1 of pane 0 is Genesis 1; index 0 holds the title page, as the last test shows.
     */
    @Test
    public void editsAVerseAndInsertsAFootnoteThenSavesIntoTheBook() {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity activity = controller.get();
        Screen.pager(activity, 0).setCurrentItem(1);
        click(activity, MENU_EDIT);
        EditText editor = editor(activity);
        String text = editor.getText().toString();
        assertTrue(text, text.startsWith("\\c 1\n\\s1 The creation\n\\p\n\\v 1 In the beginning, God created the heavens"));

        // Swaps the seven letters of "created" for "made", so "God created the heavens" reads "God
        // made the heavens".
        editor.getText().replace(text.indexOf("created"), text.indexOf("created") + 7, "made");
        editor.setSelection(editor.getText().toString().indexOf(" the earth."));
        // The cursor stands before " the earth.", so the footnote markers land there. The note
        // typed at the selection start then sits between "\f + " and "\f*", as the next assert
        // shows.
        click(activity, MENU_INSERT_FOOTNOTE);
        editor.getText().insert(editor.getSelectionStart(), "A note.");
        assertTrue(editor.getText().toString().contains("made the heavens and\\f + A note.\\f* the earth."));

        // The second click saves. The footnote then renders as the first note link, href F-0, with
        // the caller "a".
        click(activity, MENU_EDIT);
        String html = Screen.currentHtml(activity);
        assertTrue(html, html.contains("God made the heavens and<a class=\"fn\" href=\"F-0\">a</a> the earth."));

        // The next start reads the saved book.
        controller.pause().stop().destroy();
        ((ScriptureApplication) activity.getApplication()).loadProject();
        // The first activity is destroyed and the project loaded again before this one is built,
        // so the text asserted here comes through the reloaded project.
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertTrue(Screen.currentHtml(again).contains("God made the heavens and<a class=\"fn\" href=\"F-0\">a</a>"));
    }

    @Test
    public void savingWithoutAChangeWritesNothing() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Screen.pager(activity, 0).setCurrentItem(1);
        click(activity, MENU_EDIT);
        // Opening and closing the editor with no change in between must leave getFilesDir()
        // holding no file at all.
        click(activity, MENU_EDIT);
        assertEquals(0, activity.getFilesDir().list().length);
    }

    @Test
    public void theTitlePageEditorHoldsTheHeaderAndTitleMarkers() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        click(activity, MENU_EDIT);
        String text = editor(activity).getText().toString();
        assertTrue(text, text.startsWith("\\id GEN World English Bible (public domain), sample\n\\h Genesis\n"));
        assertTrue(text, text.endsWith("\\mt1 Genesis\n"));

        // Only the main title marker is changed. After saving, the pager must still stand at index
        // 0, the title page.
        editor(activity).setText(text.replace("\\mt1 Genesis", "\\mt1 The Book of Genesis"));
        click(activity, MENU_EDIT);
        assertTrue(Screen.currentHtml(activity).contains("The Book of Genesis"));
        assertEquals(0, Screen.pager(activity, 0).getCurrentItem());
    }
}
