/*
 * Tests that the audio load task counts a book's chapter audio found both in the packaged assets
 * and in the download folder, and that the storage resolves each file name to where it was found.
 * The same task runs twice, so the second result reflects the file added between the two calls.
 */
package org.renvaren.app.android.scripture.playback;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Project;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioLoadTaskTest {

    @Test
    public void findsABooksAudioInTheAssetsAndInTheDownloadFolder() throws Exception {
        Project project = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getProject();
        Book john = project.getDefaultCollection().getBook("JHN");
        ScriptureApp.INSTANCE.loadBook(john);
        AudioStorage storage = ScriptureApp.INSTANCE.getAudioStorage();
        AudioLoadTask task = new AudioLoadTask();
        task.setSettings(storage);
        task.setProject(project);
        task.setBook(john);

        // chapter 1 ships in the assets; chapter 2 is not on the device yet
        assertEquals(1, (int) task.doInBackground());
        // A file from the assets resolves to a relative audio path, while one from the download
        // folder resolves to its full file path.
        assertEquals("audio/JHN_01.mp3", storage.findAudioFile("JHN_01.mp3"));

        File downloaded = new File(storage.getDownloadFolder(), "JHN_02.mp3");
        // An empty file is created; its presence alone lifts the count from 1 to 2 on the second
        // run.
        new FileOutputStream(downloaded).close();
        assertEquals(2, (int) task.doInBackground());
        assertEquals(downloaded.getPath(), storage.findAudioFile("JHN_02.mp3"));
    }
}
