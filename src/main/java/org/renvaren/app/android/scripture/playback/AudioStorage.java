package org.renvaren.app.android.scripture.playback;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.util.AudioFileStore;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.parse.VerseTextParser;
import org.renvaren.app.lib.scripture.model.TrackTiming;

/**
 * What the app keeps about reading and listening: the last chapter read (in the preferences), the
 * verse timings of the tracks (read from the timing files in the assets) and where each audio file
 * was found (in the assets, or in the folder that downloads go to).
 */
public class AudioStorage {
	/**
	 * Both names are relative to the assets root. The audio name also picks the external files
	 * directory that downloads go to.
	 */
	private static final String AUDIO_FOLDER = "audio";
	private static final String TIMING_FOLDER = "timings";

	private BaseApplication application;
	/**
	 * Maps a file name to the place it was found. Only hits are stored, so a file not found is
	 * looked up again on the next call, for example after it has been downloaded.
	 */
	private Map<String, String> audioPaths = new HashMap<String, String>();

	public AudioStorage(BaseApplication application) {
		this.application = application;
	}

	/**
	 * Remember the chapter being read, so that the app opens on it next time.
	 * The title page is the book's title chapter.
	 */
	public void setLastChapter(Book book, Chapter chapter) {
		application.getPreferences().edit()
			.putString("last-book", book.getId())
			.putInt("last-chapter", chapter != null ? chapter.getNumber() : 0)
			.apply();
	}

	/**
	 * The id of the book read last, or null before the first chapter is shown.
	 */
	public String getLastBookId() {
		return application.getPreferences().getString("last-book", null);
	}

	/**
	 * The number of the chapter read last (0 for the title page or introduction).
	 */
	public int getLastChapterNumber() {
		return application.getPreferences().getInt("last-chapter", 0);
	}

	/**
	 * Read the timing file of the chapter's track into the track's timing, once. The file is
	 * tab-separated lines of start, end and verse label (seconds), in the assets' timings folder.
	 */
	public void loadTiming(Book book, Chapter chapter) {
		Track track = book.getTrack(chapter);
		TrackTiming timing = (track != null ? track.getTiming() : null);
		// Only a timing not yet loaded is read. A missing file leaves it unloaded, so the next
		// call tries the file again.
		if (timing != null && !timing.isLoaded()) {
			List<String> lines = readAssetLines(TIMING_FOLDER + "/" + timing.getFilename());
			if (lines != null) {
				new VerseTextParser().parse(lines, timing, null);
				timing.setLoaded(true);
			}
		}
	}

	/**
	 * The folder that downloaded audio files go to.
	 */
	public String getDownloadFolder() {
		return application.getExternalFilesDir(AUDIO_FOLDER).getPath();
	}

	/**
	 * Where an audio file is: a path in the assets (audio/...), an absolute path of a downloaded
	 * file, or null when it is in neither place. A place once found is remembered.
	 */
	public synchronized String findAudioFile(String filename) {
		String path = audioPaths.get(filename);
		if (path == null) {
			String assetPath = AUDIO_FOLDER + "/" + filename;
			String downloadPath = AudioFileStore.getPath(getDownloadFolder(), filename);
			// Assets are checked first, so a file shipped in the app wins over a downloaded file
			// of the same name.
			if (hasAsset(assetPath)) {
				path = assetPath;
			}
			else if (AudioFileStore.exists(downloadPath)) {
				path = downloadPath;
			}
			if (path != null) {
				audioPaths.put(filename, path);
			}
		}
		return path;
	}

	/**
	 * True for a path of the assets, false for a file on the device.
	 */
	public boolean isAsset(String path) {
		// Download paths come from the external files directory and are absolute; asset paths are
		// relative, as "audio/a.mp3".
		return !path.startsWith("/");
	}

	private boolean hasAsset(String path) {
		try {
			// Opening the stream is the test. Any IOException counts as no such asset.
			application.getAssets().open(path).close();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null, not an empty list, when the file cannot be opened or read. loadTiming can then
	 * tell a missing file from an empty one.
	 */
	private List<String> readAssetLines(String path) {
		List<String> lines = new ArrayList<String>();
		try {
			InputStream is = application.getAssets().open(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		}
		catch (IOException e) {
			// No timing file: the track plays without following the verses.
			return null;
		}
		return lines;
	}
}
