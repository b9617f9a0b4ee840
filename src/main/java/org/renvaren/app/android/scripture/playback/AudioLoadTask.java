package org.renvaren.app.android.scripture.playback;

import android.os.AsyncTask;

import org.renvaren.app.lib.common.model.AudioFile;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Track;

/**
 * Looks, in the background, for the audio files of a book's tracks: in the app's assets and in the
 * folder that downloads go to. The places found are kept in the audio storage, where the playback
 * controller looks them up; a file found nowhere is downloaded when it is played (if the book has
 * a download source).
 */
public class AudioLoadTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * The task reads the settings and the book, so both must be set before it is executed; the
	 * project is stored but never read here.
	 */
	private AudioStorage settings;
	private Project project;
	private Book book;

	public void setSettings(AudioStorage settings) {
		this.settings = settings;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	/**
	 * @return the number of audio files found
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		int found = 0;
		// A chapter without a track is skipped. Each lookup goes through findAudioFile, which
		// remembers every place found, so playback later gets these paths from its map.
		for (Chapter chapter : book.getChapters()) {
			Track track = book.getTrack(chapter);
			if (track != null) {
				for (AudioFile file : track.getAudioFiles()) {
					if (settings.findAudioFile(file.getFilename()) != null) {
						found++;
					}
				}
			}
		}
		return found;
	}
}
