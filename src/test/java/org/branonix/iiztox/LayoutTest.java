/*
 * Checks the layout dialog and the three layouts it switches between: single pane, two panes
 * stacked in portrait, and verse by verse. Each test opens the dialog from menu item 4, turns its
 * inner pager to the tab of a LayoutType, and closes it with OK or Cancel. Helpers search the
 * dialog's child fragments for spinners and the view trees for the text buttons that head each
 * pane. After a change the tests read pages through Screen and compare pager instances by identity
 * to tell whether the panes were rebuilt.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.layouts.LayoutDialogFragment;
import org.renvaren.app.android.scripture.layouts.TwoPaneFragment;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.timing.Progress;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    private static LayoutDialogFragment dialog(AppMainActivity activity) {
        // Runs pending main-looper work first, so a dialog shown by a menu click has been
        // attached. Returns null if no fragment carries the tag "layout".
        ShadowLooper.idleMainLooper();
        return (LayoutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("layout");
    }

    /** Opens the dialog from the menu on the tab of a layout (all three are enabled in the sample). */
    private static LayoutDialogFragment openDialog(AppMainActivity activity, LayoutType layout) {
        // Menu item 4 shows the dialog. Its pager is then turned to layout.ordinal(), which ties
        // the order of its tabs to the order of the LayoutType constants.
        Shadows.shadowOf(activity).clickMenuItem(4);
        LayoutDialogFragment dialog = dialog(activity);
        ((ViewPager) dialog.getView().findViewById(R.id.pager)).setCurrentItem(layout.ordinal());
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Clicks a dialog button by view id and lets the looper run, so the dialog's result is applied
     * to the activity before any assert.
     */
    private static void click(LayoutDialogFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the spinner with this id from the first child fragment that is an instance of page,
     * or null if there is none. The view lookup expects that fragment to have its view already.
     */
    private static Spinner spinner(LayoutDialogFragment dialog, Class<?> page, int id) {
        for (Fragment fragment : dialog.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (Spinner) fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals title. contentEquals compares
     * with any CharSequence, so styled text matches too.
     */
    private static TextView configButton(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = configButton(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Project project(AppMainActivity activity) {
        return ((ScriptureApplication) activity.getApplication()).getProject();
    }

    @Test
    public void twoPanesShowBothCollectionsAndFollowEachOther() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Screen.pager(activity, 0).setCurrentItem(1);
        // From Genesis 1, OK on the two-pane tab rebuilds the panes holder with one pager per
        // pane.
        click(openDialog(activity, LayoutType.TWO_PANE), R.id.btnOK);

        LinearLayout panes = (LinearLayout) activity.findViewById(R.id.panes);
        assertEquals(2, panes.getChildCount());
        assertEquals(LinearLayout.VERTICAL, panes.getOrientation()); // portrait: one above the other
        // Pane 0 shows the English collection and pane 1 the French one. Each pane has its own
        // background colour and is headed by a button bearing the collection's name.
        View left = Screen.page(activity, 0).getView();
        View right = Screen.page(activity, 1).getView();
        assertTrue(Screen.html(Screen.webView(left)).contains("In the beginning"));
        assertTrue(Screen.html(Screen.webView(right)).contains("Au commencement"));
        assertNotEquals(Shadows.shadowOf(Screen.webView(left)).getBackgroundColor(),
            Shadows.shadowOf(Screen.webView(right)).getBackgroundColor());
        assertNotNull(configButton(left, "English"));

        // Pane 1 scrolls to the top: pane 2 follows.
        WebView other = Screen.webView(right);
        other.scrollTo(0, 300);
        // A complete Progress for collection "C01" stands for pane 1 having reached the top. The
        // activity must then scroll pane 2 back from y 300 to 0.
        Progress top = new Progress();
        top.setComplete(true);
        activity.onScrollPositionChanged(top, "C01");
        // Runs main-looper tasks due within one second, so a scroll the activity posts with a
        // delay also runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, other.getScrollY());

        // The config button of pane 2 opens the dialog.
        configButton(right, "Français").performClick();
        assertNotNull(dialog(activity));

        // John 1: both panes show chapter 1, though only the English John has an introduction.
        Shadows.shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        SelectorTest.tap("1", false); // John
        SelectorTest.tap("1", false); // chapter 1
        SelectorTest.tap("1", true); // verse 1
        assertTrue(Screen.html(Screen.webView(Screen.page(activity, 1).getView())).contains("Au commencement était la Parole"));
        // Index 1 in pane 0 is John's English introduction. The French collection has none, so the
        // page beside it must not show French John at all.
        Screen.pager(activity, 0).setCurrentItem(1); // the introduction: nothing beside it
        assertFalse(Screen.html(Screen.webView(Screen.page(activity, 1).getView())).contains("Jean"));
    }

    @Test
    public void verseByVerseShowsTheVersesInTurnInOnePane() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Screen.pager(activity, 0).setCurrentItem(1);
        // Verse by verse keeps one pager. Each verse's English text comes before its French text,
        // and both come before the next verse: "In the beginning" < "Au commencement" < "The
        // earth".
        click(openDialog(activity, LayoutType.VERSE_BY_VERSE), R.id.btnOK);

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.panes)).getChildCount());
        String html = Screen.currentHtml(activity);
        int first = html.indexOf("In the beginning");
        int second = html.indexOf("Au commencement");
        assertTrue(html, first > 0 && second > first && html.indexOf("The earth") > second);
        assertTrue(html.indexOf("Dieu dit") > html.indexOf("God said"));
    }

    @Test
    public void cancelAndUnchangedChoicesLeaveTheScreen() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // pager is kept to compare by identity later. The same instance after the dialog closes
        // means the panes were not rebuilt.
        Project project = project(activity);
        View pager = Screen.pager(activity, 0);

        // One collection chosen in both spinners: the other spinner moves off it.
        LayoutDialogFragment dialog = openDialog(activity, LayoutType.TWO_PANE);
        Spinner first = spinner(dialog, TwoPaneFragment.class, R.id.spnCollection1);
        Spinner second = spinner(dialog, TwoPaneFragment.class, R.id.spnCollection2);
        // Position 0 is C01 and position 1 is C02, the choice saved for two panes.
        assertEquals(0, first.getSelectedItemPosition()); // the saved choice, C01 C02
        assertEquals(1, second.getSelectedItemPosition());
        // Picking C02 in the first spinner, which the second already holds, moves the second
        // spinner to C01. The two spinners therefore do not end up on the same collection.
        first.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, second.getSelectedItemPosition());

        // Cancel must keep the single-pane layout and the saved two-pane choice, even though a
        // spinner was moved.
        click(dialog, R.id.btnCancel);
        assertEquals(LayoutType.SINGLE_PANE, project.getConfig().getCurrentLayout());
        assertEquals("C01", project.getPaneCollectionIds(LayoutType.TWO_PANE).get(0));
        assertSame(pager, Screen.pager(activity, 0));

        // OK with the same layout and choices: nothing to rebuild.
        click(openDialog(activity, LayoutType.SINGLE_PANE), R.id.btnOK);
        assertSame(pager, Screen.pager(activity, 0));
    }
}
