package org.renvaren.app.android.scripture.playback;

import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;

/**
 * Audio events that the host activity handles: audio links tapped in the text, the verse being
 * heard, and audio that has to be downloaded before it can play.
 */
public interface AudioEventListener {
	/**
	 * An audio link of the text was tapped.
	 *
	 * @param reference the reference after "A-", as "JHN.1.5"
	 */
	void onAudioLinkClicked(String reference);

	/**
	 * The audio has reached another verse.
	 *
	 * @param verseId the id of the verse in the page, as "5"
	 */
	void onAudioVerseChanged(String verseId);

	/**
	 * The audio has gone on to the next page of a book with continuous audio: the activity shows it.
	 */
	void onAudioChapterChanged(Chapter chapter);

	/**
	 * The audio file of a chapter is not on the device but the book has a download source: the
	 * activity shows the download dialog ({@link AudioDownloadFragment}).
	 */
	void onAudioDownloadNeeded(Book book, String filename);
}
