/*
 * Tests audio playback in the main activity. The media player shadow reports 900 ms for every
 * source, so offsets in the timing files are reached by advancing the main looper's clock. The
 * `PlaybackController` comes from the application, so it is shared by every activity the test
 * builds, including after a recreate. Helpers open a chapter, press the audio menu item, advance
 * time, find a page's web view and read per-book play time. The cases cover verse tracking with
 * pause and resume, in-page audio links, and a picture book with a looping background player. They
 * also cover fetching missing audio with `DownloadManager`, including a failed file and the screen
 * going away mid-download.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.branonix.iiztox.AppMainActivity;
import org.branonix.iiztox.Screen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.BookItem;
import org.renvaren.app.android.scripture.audio.ChapterPage;
import org.renvaren.app.android.scripture.playback.PlaybackController;
import org.renvaren.app.android.scripture.playback.PlaybackMode;
import org.renvaren.app.lib.common.notify.Listener;
import org.renvaren.app.lib.model.Project;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private ActivityController<AppMainActivity> controller;
    private AppMainActivity activity;
    /**
     * Held across the activity's lifetime; the download test relies on it still playing after the
     * activity is recreated.
     */
    private PlaybackController playback;

    @Before
    public void start() {
        // Every file the players open lasts 900 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(900, 0));
        // The media info provider is set before the activity is built, so every player it or the
        // controller creates gets the 900 ms length.
        controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        activity = controller.get();
        playback = ((ScriptureApplication) activity.getApplication()).getPlaybackController();
    }

    private Project project() {
        return ((ScriptureApplication) activity.getApplication()).getProject();
    }

    /**
     * The book index is the position, in the language's book list, of the default collection's
     * book with that id. The chapter is then selected, and idling builds its pages.
     */
    private void open(String bookId, int chapter) {
        activity.onBookSelected(project().getLanguage().getBooks().indexOf(
                project().getDefaultCollection().getBook(bookId)));
        activity.onChapterSelected(chapter);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The audio item toggles: off to playing, playing to paused, paused to playing again, as the
     * first test shows.
     */
    private void clickPlay() {
        Shadows.shadowOf(activity).clickMenuItem(ScriptureActivity.MENU_AUDIO);
        ShadowLooper.idleMainLooper();
    }

    private void listen(int ms) {
        // Advances the looper clock by `ms` and runs what falls due; this is how player progress
        // and completion callbacks fire here.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private WebView webView() {
        return webView(0);
    }

    /** The web view of the page offset from the current one (pagers of books shown before keep their pages). */
    private WebView webView(int offset) {
        // Pager 0 is the one on screen now; pages left over from books shown before are skipped by
        // checking each view's parent.
        ViewPager pager = Screen.pager(activity, 0);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A page matches only if its view sits in the current pager and its index is the
            // current item plus `offset`. Null if that page has not been created yet.
            if (fragment instanceof ChapterPage && fragment.getView() != null && fragment.getView().getParent() == pager
                    && ((ChapterPage) fragment).getPageIndex() == pager.getCurrentItem() + offset) {
                return Screen.webView(fragment.getView());
            }
        }
        return null;
    }

    private int playTime(String bookId) {
        // Every listener of the item source is cast to `BookItem`. An unknown book id ends in an
        // `AssertionError` that names it.
        for (Listener item : ((ScriptureApplication) activity.getApplication()).getItemSource().getListeners()) {
            if (((BookItem) item).getBook().getId().equals(bookId)) {
                return ((BookItem) item).getPlayTime();
            }
        }
        throw new AssertionError(bookId);
    }

    @Test
    public void playsFollowsTheVersesPausesResumesAndCountsTheTime() throws Exception {
        open("JHN", 1);
        assertEquals(PlaybackMode.OFF, playback.getPlayMode());
        clickPlay();
        assertEquals(PlaybackMode.PLAYING, playback.getPlayMode());
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(playback.getMediaPlayer()).getState());

        // timings/JHN_01.txt: the heading to 0.1 s, verse 1 to 0.35, 2 to 0.6, 3 to 0.9
        listen(250);
        assertEquals("1", project().getCurrentVerseId());
        String script = Shadows.shadowOf(webView()).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("colorElement(id)") && script.contains("('1')"));
        // The next chapter's page may have no script at all, so null counts as no mark.
        String next = Shadows.shadowOf(webView(1)).getLastEvaluatedJavascript(); // chapter 2's page: no mark
        assertTrue(next, next == null || !next.contains("colorElement(id)"));
        // At 500 ms the player is inside verse 2 (0.35 to 0.6 s); the page clears verse 1's
        // background as it marks verse 2.
        listen(250);
        assertEquals("2", project().getCurrentVerseId());
        script = Shadows.shadowOf(webView()).getLastEvaluatedJavascript(); // verse 2 marked, verse 1 cleared
        assertTrue(script, script.contains("backgroundColor = ''") && script.contains("('1')"));

        // Looper time does not count as listening time; the real sleep lets the clock pass, so
        // John shows 1 and Genesis still 0.
        Thread.sleep(600); // the listening time is counted in whole seconds of the clock
        clickPlay();
        assertEquals(PlaybackMode.PAUSED, playback.getPlayMode());
        assertEquals(1, playTime("JHN"));
        assertEquals(0, playTime("GEN"));
        // While paused, 500 ms of looper time moves nothing: the verse stays 2.
        listen(500);
        assertEquals("2", project().getCurrentVerseId());

        clickPlay();
        assertEquals(PlaybackMode.PLAYING, playback.getPlayMode());
        // Resumed near 500 ms, 250 more lands around 750 ms, inside verse 3 (0.6 to 0.9 s). 500
        // more passes the end, and playback stops.
        listen(250);
        assertEquals("3", project().getCurrentVerseId());
        listen(500);
        assertEquals(PlaybackMode.OFF, playback.getPlayMode());
    }

    @Test
    public void anAudioLinkPlaysItsPassage() {
        // Chapter 0's page holds a link to a passage of chapter 1; following it starts playback at
        // that passage.
        open("JHN", 0);
        WebView web = webView();
        assertTrue(Screen.html(web), Screen.html(web).contains("href=\"A-JHN.1.2\""));
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/A-JHN.1.2");
        ShadowLooper.idleMainLooper();
        assertEquals(PlaybackMode.PLAYING, playback.getPlayMode());
        // verse 2 starts at 0.35 s (and a frame of the page shown passes)
        assertEquals(350, playback.getMediaPlayer().getCurrentPosition(), 20);
        assertEquals("2", project().getCurrentVerseId());
        // The reader shows chapter 1, and the verse heard is marked there.
        assertEquals(1, project().getCurrentChapter().getNumber());
        String script = Shadows.shadowOf(webView()).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("colorElement(id)") && script.contains("('2')"));
    }

    @Test
    public void aPictureBookPlaysItsPagesWithBackgroundAudioAndGoesOn() {
        open("LGT", 1);
        clickPlay();
        // The picture book plays a background track on a second player, at half volume and
        // looping.
        MediaPlayer background = playback.getSecondaryPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(background).getState());
        assertEquals(0.5f, Shadows.shadowOf(background).getLeftVolume(), 0.001f);
        assertTrue(background.isLooping());

        // page 2 goes on from page 1: the pager follows, and its two sentences play one after the other
        listen(900);
        assertEquals(2, project().getCurrentChapter().getNumber());
        assertEquals(1, Screen.pager(activity, 0).getCurrentItem());
        MediaPlayer first = playback.getMediaPlayer();
        listen(900);
        assertEquals(PlaybackMode.PLAYING, playback.getPlayMode());
        // The second sentence of page 2 plays on a new `MediaPlayer` object, not the first one.
        assertNotSame(first, playback.getMediaPlayer());
        listen(900);
        // The third 900 ms ends the last sentence, and playback stops on its own.
        assertEquals(PlaybackMode.OFF, playback.getPlayMode());
    }

    /** Chapter 2 of John is not in the assets: playing it offers the download, then plays it. */
    private ShadowDownloadManager.ShadowRequest startDownload() {
        // Playing a chapter whose audio is absent asks first; the positive answer queues a
        // `DownloadManager` request.
        open("JHN", 2);
        clickPlay();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the audio of this book?", Shadows.shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        // Walks the whole cursor so `id` ends on its last row, the most recent request.
        long id = 0;
        while (queued.moveToNext()) // the latest request
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest shadow = Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(id));
        // The request asks for the chapter's file, built from the book id and the two-digit
        // chapter number.
        assertEquals("https://audio.example.org/web/JHN_02.mp3", shadow.getUri().toString());
        return shadow;
    }

    /** The platform writes the file where the request said, then reports success. */
    private File finish(ShadowDownloadManager.ShadowRequest download, int bytes) throws Exception {
        // The file goes to the destination the request named; its parent folder may not exist yet.
        File file = new File(download.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        // Success is set only after the file is written, so the activity sees the finished size
        // when it checks.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s of real time, idling the looper each round so
        // posted updates land.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsWithProgressAndPlays() throws Exception {
        ShadowDownloadManager.ShadowRequest download = startDownload();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        download.setTotalSize(1000);
        download.setBytesSoFar(500);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        // 500 of 1000 bytes shows as 50 on the progress dialog.
        waitFor(() -> progress.getProgress() == 50);
        finish(download, 1000);
        waitFor(() -> playback.isPlaying());
        // Once playing, the progress dialog is closed and the "download" fragment removed.
        assertTrue(!progress.isShowing() && activity.getSupportFragmentManager().findFragmentByTag("download") == null);
    }

    @Test
    public void aFailedDownloadShowsItsMessage() throws Exception {
        // 50 bytes is under the 100 bytes a whole file must have, so the download counts as
        // failed.
        File file = finish(startDownload(), 50); // under the 100 bytes of a whole file
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The audio could not be downloaded. Please check your Internet connection.",
                ShadowToast.getTextOfLatestToast());
        // The short file is deleted and playback stays off.
        assertTrue(!file.exists());
        assertEquals(PlaybackMode.OFF, playback.getPlayMode());
    }

    @Test
    public void aDownloadEndsWellAfterItsScreenIsGone() throws Exception {
        // Closed while the file comes, the failure is still told.
        ShadowDownloadManager.ShadowRequest download = startDownload();
        // The activity is destroyed before the file arrives; the failure toast must still appear.
        controller.pause().stop().destroy();
        finish(download, 50);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Turned while it comes, the new screen plays it.
        controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        activity = controller.get();
        finish(startDownload(), 1000);
        // Recreating the activity while the download is pending still leads to playback in the new
        // activity.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> playback.isPlaying());
    }
}
