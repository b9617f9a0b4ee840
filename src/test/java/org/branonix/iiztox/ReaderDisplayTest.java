/*
 * Checks how the reading page looks and responds, with native graphics so bitmaps hold real
 * pixels. It covers font size set by pinch or by the size slider and kept in the project, colour
 * themes, hiding the text with a tap, and the border pictures around the web view. It also covers
 * picture books shown as moving or still images. Web view changes are read from the last HTML
 * loaded into it or the last script it ran, and touches are built as MotionEvents and dispatched
 * to the views. Several tests start at page index 1 of pane 0, Genesis 1, while the picture tests
 * open the book with id "LGT" at chapter 1.
 */
package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.flaviofaria.kenburnsview.Transition;

import org.renvaren.app.android.common.components.AnimatedImageView;
import org.renvaren.app.android.common.components.StaticImageView;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.audio.ChapterPage;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Project;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderDisplayTest {

    private static AppMainActivity startAtGenesis1() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Screen.pager(activity, 0).setCurrentItem(1);
        return activity;
    }

    private static String lastScript(WebView web) {
        return Shadows.shadowOf(web).getLastEvaluatedJavascript();
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1, both at y 200, one at x0 and one at x1.
     * It reuses the caller's down time so it continues the same gesture.
     */
    private static MotionEvent twoFingers(long down, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = 200;
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Runs main-looper tasks due within one second, so a tap handler posted with a delay has
        // run before the caller checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Reads the top-left pixel of a view whose background is a bitmap; the tests use it on the
     * border pieces.
     */
    private static int pixel(View view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void fontSizeByPinchAndByThePopupReachesThePageAndIsKept() throws InterruptedException {
        AppMainActivity activity = startAtGenesis1();
        WebView web = Screen.webView(Screen.currentPage(activity).getView());

        // The first finger goes down at x 0. The second joins at x 300 and then moves to 600 and
        // 900, widening the gap from 300 to 900.
        long down = SystemClock.uptimeMillis();
        MotionEvent first = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 200, 0);
        web.dispatchTouchEvent(first);
        web.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300));
        web.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 0, 600));
        // The page takes one pinch step in 100 ms.
        Thread.sleep(150);
        // This move comes after the pause, and the script last run must set 22px.
        web.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 0, 900));
        assertTrue(lastScript(web), lastScript(web).contains("el.style.fontSize = '22px'"));

        // Menu item 6 shows the size slider in a popup window. Its progress is the font size minus
        // 12, so 22px reads as 10, and setting 12 asks for 24px.
        activity.onOptionsItemSelected(new RoboMenuItem(6));
        ShadowLooper.idleMainLooper();
        SeekBar bar = (SeekBar) Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.seekBar1);
        assertEquals(22 - 12, bar.getProgress());
        bar.setProgress(24 - 12);
        assertTrue(lastScript(web).contains("el.style.fontSize = '24px'"));

        // A new start, with the project read again, opens at the size chosen.
        ((ScriptureApplication) activity.getApplication()).loadProject();
        // The new activity must read 24 from the reloaded config. The page may carry that size in
        // its HTML or set it by script, so either one passes.
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertEquals(24, ((ScriptureApplication) again.getApplication()).getProject().getConfig().getFontSize());
        WebView page = Screen.webView(Screen.currentPage(again).getView());
        assertTrue(Screen.html(page).contains("font-size: 24px") || lastScript(page).contains("'24px'"));
    }

    @Test
    public void colourThemesRecolourThePageAndTintTheBorderIllustrations() {
        AppMainActivity activity = startAtGenesis1();
        View view = Screen.currentPage(activity).getView();
        WebView web = Screen.webView(view);
        // The web view sits in a row of border pieces, which is itself one of the rows under
        // sideRow's parent. Child 0 of row 0 is the top-left corner.
        ViewGroup sideRow = (ViewGroup) web.getParent();
        View topLeft = ((ViewGroup) ((ViewGroup) sideRow.getParent()).getChildAt(0)).getChildAt(0);
        assertEquals(0xFFFFFFFF, pixel(topLeft));

        // Menu ids 7, 8 and 9 pick the themes checked here. 7 gives a 0xFFFFFFFF background with
        // #000000 text, 8 a 0xFFF5ECD7 background, and 9 a 0xFF1E1E1E background with #E0E0E0
        // text.
        activity.onOptionsItemSelected(new RoboMenuItem(7 + 2));
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF1E1E1E, Shadows.shadowOf(web).getBackgroundColor());
        assertTrue(lastScript(web), lastScript(web).contains("ss.addRule('body', 'color:#E0E0E0')"));
        // The border bitmaps take the same colour as the page background, both the corner and the
        // first piece of the web view's row.
        assertEquals(0xFF1E1E1E, pixel(topLeft));
        assertEquals(0xFF1E1E1E, pixel(sideRow.getChildAt(0)));

        activity.onOptionsItemSelected(new RoboMenuItem(7 + 1));
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFF5ECD7, Shadows.shadowOf(web).getBackgroundColor());
        assertEquals(0xFFF5ECD7, pixel(topLeft));
        activity.onOptionsItemSelected(new RoboMenuItem(7));
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFFFFFFF, Shadows.shadowOf(web).getBackgroundColor());
        assertTrue(lastScript(web).contains("ss.addRule('body', 'color:#000000')"));
    }

    @Test
    public void aTapHidesTheTextAndTheNextShowsIt() {
        AppMainActivity activity = startAtGenesis1();
        WebView web = Screen.webView(Screen.currentPage(activity).getView());
        // The first tap leaves the web view with empty HTML; the second brings the chapter text
        // back.
        tap(web);
        assertEquals("", Screen.html(web));
        tap(web);
        assertTrue(Screen.html(web).contains("The creation"));
    }

    @Test
    public void borderIllustrationsAreScaledFromTheDesignSize() {
        AppMainActivity activity = startAtGenesis1();
        ViewGroup sideRow = (ViewGroup) Screen.webView(Screen.currentPage(activity).getView()).getParent();
        ViewGroup rows = (ViewGroup) sideRow.getParent();
        assertEquals(3, rows.getChildCount());
        // One pane: the 320x480 design is read across, width against 480 and height against 320.
        ViewGroup.LayoutParams corner = ((ViewGroup) rows.getChildAt(2)).getChildAt(2).getLayoutParams();
        // Each 24-unit piece scales by the page size over the design size. For a page 960 wide,
        // the width is (int) (24 * 960 / 480) = 48, while the height uses the page height over
        // 320.
        assertEquals((int) (24 * ((float) activity.getPageWidth() / 480)), corner.width);
        assertEquals((int) (24 * ((float) activity.getPageHeight() / 320)), corner.height);
        assertEquals((int) (24 * ((float) activity.getPageWidth() / 480)), sideRow.getChildAt(2).getLayoutParams().width);
        assertEquals((int) (24 * ((float) activity.getPageHeight() / 320)),
                ((ViewGroup) rows.getChildAt(0)).getChildAt(1).getLayoutParams().height);
    }

    /**
     * Opens the book whose id is "LGT", then chapter 1. If no book has that id, only the chapter
     * call is made.
     */
    private static AppMainActivity openPictureBook() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        List<Book> books = ((ScriptureApplication) activity.getApplication()).getProject().getLanguage().getBooks();
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).getId().equals("LGT")) {
                activity.onBookSelected(i);
            }
        }
        activity.onChapterSelected(1);
        return activity;
    }

    @Test
    public void thePictureBookFromTheBloomDocumentShowsEachPictureAloneMovingOrStill() {
        AppMainActivity activity = openPictureBook();
        ChapterPage page = Screen.currentPage(activity);
        // In a picture book the page shows only its image: one child in viewerContainer and no web
        // view.
        ViewGroup container = (ViewGroup) page.getView().findViewById(R.id.viewerContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AnimatedImageView);
        assertTrue(Screen.webView(page.getView()) == null);
        View picture = container.getChildAt(0);
        // Laid out, the moving picture (160x120) fills the page's width in its own proportions.
        assertEquals(container.getWidth(), picture.getWidth());
        // A 160x120 picture gives height = width * 120 / 160 = width * 3 / 4. The delta of 1
        // allows for integer rounding.
        assertEquals(picture.getWidth() * 3 / 4, picture.getHeight(), 1);

        // Tapping the picture toggles the page's hidden-text state without replacing the picture.
        tap(container.getChildAt(0));
        assertTrue(page.isTextHidden());
        tap(container.getChildAt(0));
        assertFalse(page.isTextHidden());
        assertEquals(1, container.getChildCount());

        // Page index 1 of this book holds a still picture instead of a moving one.
        Screen.pager(activity, 0).setCurrentItem(1);
        container = (ViewGroup) Screen.currentPage(activity).getView().findViewById(R.id.viewerContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof StaticImageView);
    }

    @Test
    public void theMovingPictureGoesFromTheStartAreaToTheEndAreaOfThePicture() {
        AppMainActivity activity = openPictureBook();
        Project project = ((ScriptureApplication) activity.getApplication()).getProject();
        // Page 1 of the Bloom document: a 160x120 picture from "0 0 0.6 0.6" to "0.4 0.4 0.6 0.6".
        ChapterPage page = Screen.currentPage(activity);
        // PageTransitionGenerator is an inner class, so it is built through an existing
        // ChapterPage. It takes chapter 1's viewport and the value 5000.
        ChapterPage.PageTransitionGenerator generator = page.new PageTransitionGenerator(
                project.getCurrentBook().getChapter(1).getViewport(), 5000);
        // Traced: the start area is 0.6 of the 160 width, which is 96, at 0,0. Its height follows
        // the 2:1 shape of the 320x160 view, 96 / 2 = 48. The end area starts at 0.4 x 160 = 64
        // and 0.4 x 120 = 48, so it spans 64 to 160 across and 48 to 96 down.
        Transition transition = generator.generateNextTransition(new RectF(0, 0, 160, 120), new RectF(0, 0, 320, 160));
        // Parts of the picture with the view's shape, kept inside the picture.
        assertEquals(new RectF(0, 0, 96, 48), transition.getSourceRect());
        assertEquals(new RectF(64, 48, 160, 96), transition.getDestinyRect());
    }

    @Test
    public void aBookWithAPictureOpensOnItsTitlePageAndShowsThePictureAboveItsChapters() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Book index 1 is John. It opens on its title page, and page index 2 shows chapter 1 with
        // the still picture above the text.
        activity.onBookSelected(1); // John, with the picture chapter-1.png, on its title page
        assertTrue(Screen.currentHtml(activity).contains("title-page"));
        Screen.pager(activity, 0).setCurrentItem(2);
        ViewGroup container = (ViewGroup) Screen.currentPage(activity).getView().findViewById(R.id.viewerContainer);
        assertTrue(container.getChildAt(0) instanceof StaticImageView);
        assertTrue(Screen.currentHtml(activity).contains("In the beginning was the"));
    }

    @Test
    public void inTwoPanesAPagePictureStandsAboveTheText() {
        AppMainActivity activity = openPictureBook();
        Project project = ((ScriptureApplication) activity.getApplication()).getProject();
        // The layout is set in the config directly, then onLayoutChanged rebuilds the panes. With
        // two panes the page keeps its moving picture and adds a web view in the same container.
        project.getConfig().setCurrentLayout(LayoutType.TWO_PANE);
        activity.onLayoutChanged();
        ViewGroup container = (ViewGroup) Screen.currentPage(activity).getView().findViewById(R.id.viewerContainer);
        assertTrue(container.getChildAt(0) instanceof AnimatedImageView);
        assertFalse(Screen.webView(container) == null);
    }
}
