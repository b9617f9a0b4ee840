/*
 * Drives the book and chapter selector popup inside a fully set-up main activity and inspects the
 * view tree of the popup window shown last. Every populate call uses a fresh popup, and its rows
 * are read back as text, tags and background colours. The first test covers the grouped book grid,
 * the flat book list and the glossary setting. The second covers the chapter grid's introduction
 * cell and how the number of columns grows until the grid fits.
 */
package org.renvaren.app.android.scripture.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.branonix.iiztox.AppMainActivity;
import org.branonix.iiztox.Screen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.android.common.components.TextButton;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Note;
import org.renvaren.app.lib.model.Project;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp-mdpi")
public class SelectorPopupTest {
    private AppMainActivity activity;
    private Project project;

    @Before
    public void start() {
        // setup() takes the activity through its start-up lifecycle, so its views and the
        // application project exist before each test.
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        project = ((ScriptureApplication) activity.getApplication()).getProject();
    }

    private SelectorPopup popup() {
        // Each call builds a new popup anchored on the panes view, so no populate call inherits
        // state from an earlier one.
        return new SelectorPopup(activity, project, activity.findViewById(R.id.panes));
    }

    /**
     * Reads from the latest popup window Robolectric recorded for the application, so it must run
     * after the populate call being checked.
     */
    private View shown(int rowsId) {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(rowsId);
    }

    /**
     * Depth-first walk that appends the text of every TextView, subclasses included, in tree
     * order; other leaf views add nothing.
     */
    private static List<String> texts(View view, List<String> list) {
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), list);
            }
        }
        return list;
    }

    @Test
    public void bookGridHasGroupTitlesAndColoursAndHidesTheGlossaryUnlessSet() {
        popup().populateBooks(false);
        ViewGroup grid = (ViewGroup) shown(R.id.rows);
        // Each group title comes before its books, and the glossary book is absent by default.
        assertEquals("[Law, Genesis, Gospels, John, Other, Songs, The light]", texts(grid, new ArrayList<String>()).toString());
        assertEquals(6, grid.getChildCount()); // a title row above each group's row
        // Buttons are found by string tag; the three tags checked carry three different grid
        // backgrounds.
        assertEquals(Color.parseColor("#E8F5E9"), ((TextButton) grid.findViewWithTag("0")).getBackColor());
        assertEquals(Color.parseColor("#FFF3E0"), ((TextButton) grid.findViewWithTag("1")).getBackColor());
        assertEquals(Color.parseColor("#E3F2FD"), ((TextButton) grid.findViewWithTag("3")).getBackColor());

        // The list: one book a row, no group colours.
        popup().populateBooks(true);
        ViewGroup list = (ViewGroup) shown(R.id.rows);
        assertEquals(7, list.getChildCount());
        // In list mode, tag 0 takes the background that tag 3 had in the grid.
        assertEquals(Color.parseColor("#E3F2FD"), ((TextButton) list.findViewWithTag("0")).getBackColor());

        // The setting is stored as the string "true", and the new popup built next picks it up.
        project.getConfig().getSettings().putString("book-show-glossary", "true");
        popup().populateBooks(false);
        assertTrue(texts(shown(R.id.rows), new ArrayList<String>()).contains("Glossary"));
    }

    @Test
    public void chapterGridHasTheIntroductionCellAndFitsItsColumns() {
        Book john = project.getDefaultCollection().getBook("JHN");
        ScriptureApp.INSTANCE.loadBook(john);
        project.setCurrentBook(john);
        popup().populateChapterList();
        View rows = shown(R.id.rows1);
        assertEquals("[Introduction, 1, 2, 3]", texts(rows, new ArrayList<String>()).toString());
        rows.findViewWithTag("intro").performClick();
        // Idling the main looper runs any tasks the click queued before the page HTML is read.
        ShadowLooper.idleMainLooper();
        assertTrue(Screen.currentHtml(activity).contains("About this book"));

        // 40 chapters are too tall for 5 columns: columns are added until the grid fits.
        Book genesis = project.getDefaultCollection().getBook("GEN");
        project.setCurrentBook(genesis);
        // Chapters 3 to 40 are added, each with a single verse marker, which gives Genesis the 40
        // chapters named above.
        for (int number = 3; number <= 40; number++) {
            genesis.addChapter(number).getMarkers().add(new Note("v", "1", "Text."));
        }
        popup().populateChapterList();
        rows = shown(R.id.rows1);
        assertEquals(5, ((ViewGroup) rows).getChildCount());
        // Once the grid fits, the first of its five rows holds eight cells.
        assertEquals(8, ((ViewGroup) ((ViewGroup) rows).getChildAt(0)).getChildCount());
    }
}
