/*
 * Exercises the search screen of the main activity under Robolectric: opening it from the menu,
 * filling in the text and the two option boxes, running the search and reading back the result
 * rows. `start()` replaces the async task executor before each test's activity is built. Search
 * work then finishes inside the click, and one idle of the main looper puts the results in the
 * list. The helpers `openSearch()`, `search()`, `references()` and `text()` drive and read the
 * screen. `search()` reopens it every time, so nothing typed earlier carries over. The tests cover
 * whole-word and accent matching, the symbol buttons, trimming of long hits, and the no-match and
 * cancel paths of the progress pane.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.RangeText;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Menu item id passed to `clickMenuItem`; it has to be the id the activity gives its search
     * item, or nothing opens.
     */
    private static final int MENU_SEARCH = 3;
    /**
     * Kept so a test can cycle this same activity through pause, stop, restart and resume and
     * check that the screen still works.
     */
    private ActivityController<AppMainActivity> controller;
    private AppMainActivity activity;

    @Before
    public void start() {
        // The search task's background work runs at once, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override above comes first so that every search this activity starts runs
        // inline. `setup()` carries the activity through create, start and resume, so its menu
        // exists.
        controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        activity = controller.get();
    }

    /** Opens the search screen from the menu. */
    private View openSearch() {
        // The click posts the fragment change; idling the main looper commits it, so
        // `findFragmentById` then finds the search fragment.
        Shadows.shadowOf(activity).clickMenuItem(MENU_SEARCH);
        ShadowLooper.idleMainLooper();
        // Returns the root view of whatever fragment fills `R.id.screen`. Callers look up search
        // widgets in it, so it must be the search fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.screen).getView();
    }

    private View search(String text, boolean wholeWords, boolean accents) {
        View screen = openSearch();
        ((EditText) screen.findViewById(R.id.edtSearch)).setText(text);
        ((CheckBox) screen.findViewById(R.id.chkWholeWords)).setChecked(wholeWords);
        ((CheckBox) screen.findViewById(R.id.chkAccents)).setChecked(accents);
        // The task's background part has already run on this thread; idling delivers its result to
        // the list and switches the pane.
        screen.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The references of the result rows, as the rows show them. */
    private static List<String> references(View screen) {
        // Rows come straight from the adapter, with no recycled view, so their text is read even
        // though the list has never been laid out. An empty result gives an empty list.
        ListView list = (ListView) screen.findViewById(R.id.lstView);
        List<String> references = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            references.add(((TextView) row.findViewById(R.id.lblReference)).getText().toString());
        }
        return references;
    }

    private static String text(View screen, int id) {
        // The id must name a `TextView` or a subclass such as a `Button`; the buttons are read
        // through this too.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }


    @Test
    public void searchesTheBooksAndShowsTheChosenResult() {
        View screen = search("light", false, false);
        // Rows and matches differ: six rows but eight matches found, and the first row alone holds
        // two, as its marked text shows.
        assertEquals("[Genesis 1:3, John 1:4, John 1:5, John 1:7, John 1:8, Glossary 1]", references(screen).toString());
        assertEquals("Found: 8", text(screen, R.id.lblSearchInfoRight));
        RangeText first = (RangeText) ((ListView) screen.findViewById(R.id.lstView)).getItemAtPosition(0);
        // Each occurrence of the word is wrapped in `<b><u>` in the row's text, not only the
        // first.
        assertEquals("God said, “Let there be <b><u>light</u></b>,” and there was <b><u>light</u></b>.", first.getText());

        // Row 1 is John 1:4. Clicking it moves the project's current book, chapter and verse there
        // and shows that chapter's page.
        Shadows.shadowOf((ListView) screen.findViewById(R.id.lstView)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        Project project = ((ScriptureApplication) activity.getApplication()).getProject();
        // Compared as book id, chapter number and verse id joined by spaces.
        assertEquals("JHN 1 4", project.getCurrentBook().getId() + " " + project.getCurrentChapter().getNumber() + " " + project.getCurrentVerseId());
        assertTrue(Screen.currentHtml(activity).contains("In him was life"));

        // Opened again, the search shows its results.
        assertEquals(6, references(openSearch()).size());
    }

    @Test
    public void matchingRules() {
        // An empty entry starts nothing, from the keyboard's search action too.
        View screen = openSearch();
        EditText input = (EditText) screen.findViewById(R.id.edtSearch);
        input.setText("  ");
        // The keyboard's search action goes through the same empty-text check as the button. Child
        // 0 of the switcher is the entry pane, so staying there means no search started.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getDisplayedChild());

        // Whole words: "God’s" is no hit for "God".
        assertTrue(references(search("God", false, false)).contains("Genesis 1:2"));
        // With whole words on, Genesis 1:2 drops out, so a letter after the apostrophe keeps "God"
        // from counting as a whole word.
        assertFalse(references(search("God", true, false)).contains("Genesis 1:2"));

        // A symbol button inserts its text at the cursor.
        screen = openSearch();
        input = (EditText) screen.findViewById(R.id.edtSearch);
        input.setText("lgos");
        // The cursor sits after "l" (index 1), so the inserted "ó" turns "lgos" into "lógos".
        input.setSelection(1);
        Screen.withText(screen, "ó").performClick();
        assertEquals("lógos", input.getText().toString());
        // So it does after the app comes back from the background.
        controller.pause().stop().restart().start().resume();
        Screen.withText(screen, "ó").performClick();
        assertEquals("lóógos", input.getText().toString());

        // Accents not matched: "ó>o" of search-accents-to-remove applies to the text.
        assertEquals("[Glossary 1]", references(search("lógos", false, true)).toString());
        assertEquals("[Glossary 1]", references(search("logos", false, false)).toString());
        assertEquals("[Glossary 1]", references(search("lógos", false, false)).toString());
        screen = search("logos", false, true);
        // On no match the progress pane stays up; its label says so and its button reads "Search
        // again" and returns to the entry pane.
        assertEquals("No matches found", text(screen, R.id.lblSearchProgress));
        assertEquals("Search again", text(screen, R.id.btnSearchProgress));
        screen.findViewById(R.id.btnSearchProgress).performClick();
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        // Reopened after Back, the search that found nothing shows so again.
        activity.onBackPressed();
        screen = openSearch();
        assertEquals("No matches found", text(screen, R.id.lblSearchProgress));
        screen.findViewById(R.id.btnSearchProgress).performClick();
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getDisplayedChild());

        // A hit longer than 100 characters is trimmed to the sentence that holds it.
        ListView list = (ListView) search("darkness", false, false).findViewById(R.id.lstView);
        // The trimmed text starts at the sentence holding the hit, leading space included, and
        // ends at that sentence's full stop.
        assertEquals(" <b><u>Darkness</u></b> was on the surface of the deep and God’s Spirit was hovering over the surface of the waters.",
                ((RangeText) list.getItemAtPosition(0)).getText());

        // Cancel, while the search runs, returns to the entry pane.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        screen = search("light", false, false);
        assertEquals("Cancel", text(screen, R.id.btnSearchProgress));
        screen.findViewById(R.id.btnSearchProgress).performClick();
        // Cancel returns the switcher to the entry pane even though the task never reported back.
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getDisplayedChild());
    }
}
