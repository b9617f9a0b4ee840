package org.renvaren.app.android.scripture.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import org.renvaren.app.android.common.ItemSource;
import org.renvaren.app.android.common.PlayTimeTracker;
import org.renvaren.app.android.common.playback.PlaybackState;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.model.AudioFile;
import org.renvaren.app.lib.common.model.AudioSourceType;
import org.renvaren.app.lib.common.notify.Extras;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.model.ReferenceLevel;
import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.model.VerseReference;
import org.renvaren.app.lib.scripture.model.TrackTiming;

/**
 * Plays the audio of a chapter with Android's MediaPlayer (the track's files one after the other,
 * and its background audio, if it has one, with a second player at its volume), follows the verse
 * being heard through the track's timing, goes on to the next page of a book with continuous
 * audio, and hands the listening time to the play time tracker.
 */
public class PlaybackController implements MediaPlayer.OnCompletionListener {
	/**
	 * Milliseconds between position checks while playing, so four checks a second.
	 */
	private static final int FOLLOW_INTERVAL = 250;

	private Context context;
	private AudioStorage storage;
	private PlayTimeTracker tracker;
	/**
	 * Bound to the main looper, so the follower and the listener calls it makes run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer = null;
	private MediaPlayer secondaryPlayer = null;
	private PlaybackMode playMode = PlaybackMode.OFF;
	private AudioEventListener listener = null;
	private Project project;
	private Book book;
	private Chapter chapter;
	private int fileIndex;
	private String currentVerseId = null;

	/**
	 * Reposts itself only while PLAYING, so a pause or stop ends the loop at its next run.
	 */
	private Runnable verseFollower = new Runnable() {
		@Override
		public void run() {
			if (playMode == PlaybackMode.PLAYING) {
				followVerse();
				handler.postDelayed(this, FOLLOW_INTERVAL);
			}
		}
	};

	public PlaybackController(Context context, AudioStorage storage, ItemSource source) {
		this.context = context;
		this.storage = storage;
		this.tracker = new PlayTimeTracker(source);
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setListener(AudioEventListener listener) {
		this.listener = listener;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * The player of the track's background audio (null when the track has none).
	 */
	public MediaPlayer getSecondaryPlayer() {
		return secondaryPlayer;
	}

	public PlaybackMode getPlayMode() {
		return playMode;
	}

	public PlaybackMode getRepeatMode() {
		// Only the main player's looping counts. With no player this is OFF.
		return (mediaPlayer != null && mediaPlayer.isLooping()) ? PlaybackMode.REPEAT_CHAPTER : PlaybackMode.OFF;
	}

	public boolean isPlaying() {
		return playMode == PlaybackMode.PLAYING;
	}

	/**
	 * Play the project's current chapter: go on where it was paused, or load its audio first.
	 */
	public void play() {
		Book currentBook = project.getCurrentBook();
		Chapter currentChapter = project.getCurrentChapter();
		// Nothing loaded, or another book or chapter, needs prepare. Otherwise the loaded players
		// resume from where they paused.
		if (playMode == PlaybackMode.OFF || currentBook != book || currentChapter != chapter) {
			// NONE, DOWNLOAD_NEEDED, FILE_NOT_FOUND and IO_ERROR all leave nothing playing,
			// because prepare has already stopped the old audio.
			if (prepare(currentBook, currentChapter) != PlaybackState.PREPARED) {
				return;
			}
		}
		start();
	}

	/**
	 * Only acts while PLAYING. The verse follower sees PAUSED and stops itself on its next run.
	 */
	public void pause() {
		if (playMode == PlaybackMode.PLAYING) {
			mediaPlayer.pause();
			if (secondaryPlayer != null) {
				secondaryPlayer.pause();
			}
			playMode = PlaybackMode.PAUSED;
			tracker.pause();
		}
	}

	/**
	 * Play the audio of the chapter that a reference names, from the start of its verse.
	 *
	 * @param reference a reference as "JHN.1.5" (book id, chapter, verse)
	 */
	public void playReference(Project project, String reference) {
		this.project = project;
		// The range gives the book id (name), the chapter (start) and an optional verse (first).
		Range range = new Range(reference);
		Book refBook = project.getDefaultCollection().getBook(range.getName());
		if (refBook == null) {
			return;
		}
		// The book is loaded before its chapter is looked up.
		ScriptureApp.INSTANCE.loadBook(refBook);
		if (prepare(refBook, refBook.getChapter(range.getStart())) == PlaybackState.PREPARED) {
			// Labels are compared as text: verse 5 looks for "5". With no verse or no timing, the
			// audio starts at the chapter's beginning.
			VerseReference verse = (range.hasFirst() ? findVerse(Integer.toString(range.getFirst())) : null);
			if (verse != null) {
				// The seek comes before start, so no audio from the chapter's start is heard.
				mediaPlayer.seekTo(verse.getStart());
			}
			start();
		}
	}

	/**
	 * Stop playing and let the players go.
	 */
	public void stop() {
		// Removed first, so the follower cannot run again on a released player.
		handler.removeCallbacks(verseFollower);
		if (playMode == PlaybackMode.PLAYING) {
			// The tracker is stopped only when PLAYING; after pause() it was already paused.
			tracker.stop();
		}
		release();
		playMode = PlaybackMode.OFF;
	}

	/**
	 * At the end of a file: play the track's next file, or go on to the next page when its audio
	 * continues from this one, or stop.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playNextFile()) {
			return;
		}
		// indexOf gives -1 for a chapter not in the list, which makes next 0. For a chapter at
		// index 3, next is 4.
		int next = book.getChapters().indexOf(chapter) + 1;
		Chapter nextChapter = (next < book.getChapters().size() ? book.getChapters().get(next) : null);
		Track nextTrack = (nextChapter != null ? book.getTrack(nextChapter) : null);
		// prepare comes last in the condition. It runs, and stops the current audio, only when the
		// next track continues from this one. If it fails, stop() is called again below.
		if (book.hasContinuousAudio() && nextTrack != null
			&& nextTrack.getPlaybackMode() == org.renvaren.app.lib.model.PlaybackMode.CONTINUE_FROM_PREVIOUS
			&& prepare(book, nextChapter) == PlaybackState.PREPARED) {
			if (listener != null) {
				// The listener hears of the new chapter before its audio starts, so the page can
				// change first.
				listener.onAudioChapterChanged(nextChapter);
			}
			start();
		}
		else {
			stop();
		}
	}

	private boolean playNextFile() {
		List<AudioFile> files = book.getTrack(chapter).getAudioFiles();
		// There is a next file only if the index is in range and the file is found. Otherwise the
		// track ends as if this were its last file.
		String path = (fileIndex + 1 < files.size() ? storage.findAudioFile(files.get(fileIndex + 1).getFilename()) : null);
		if (path == null) {
			return false;
		}
		try {
			// The new player is prepared before the old one is released, so an IOException leaves
			// the old player in place.
			MediaPlayer player = createPlayer(path);
			mediaPlayer.release();
			mediaPlayer = player;
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.start();
			// The index moves on only after the new player has started.
			fileIndex++;
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	private void start() {
		mediaPlayer.start();
		if (secondaryPlayer != null) {
			secondaryPlayer.start();
		}
		playMode = PlaybackMode.PLAYING;
		Extras extras = new Extras();
		extras.setTitle(book.getId());
		tracker.setExtras(extras).start();
		// Any pending run is removed before posting, so at most one follower loop is ever queued.
		handler.removeCallbacks(verseFollower);
		handler.post(verseFollower);
	}

	/**
	 * Load the audio of a chapter into the players. When the file is not on the device and the book
	 * can download it, the listener is asked to show the download dialog.
	 */
	private PlaybackState prepare(Book newBook, Chapter newChapter) {
		// Stopping first releases earlier players and ends time tracking. Every return but
		// PREPARED therefore leaves the mode OFF.
		stop();
		Track track = (newBook != null && newChapter != null ? newBook.getTrack(newChapter) : null);
		if (track == null || track.getAudioFiles().isEmpty()) {
			return PlaybackState.NONE;
		}
		// Only the first file is checked here. Later files are looked up when playNextFile reaches
		// them.
		String filename = track.getAudioFiles().get(0).getFilename();
		String path = storage.findAudioFile(filename);
		if (path == null) {
			// A download is offered only for books with a DOWNLOAD source. Otherwise the file is
			// simply not found.
			if (newBook.hasAudioSource(AudioSourceType.DOWNLOAD)) {
				if (listener != null) {
					listener.onAudioDownloadNeeded(newBook, filename);
				}
				return PlaybackState.DOWNLOAD_NEEDED;
			}
			return PlaybackState.FILE_NOT_FOUND;
		}
		try {
			mediaPlayer = createPlayer(path);
			mediaPlayer.setOnCompletionListener(this);
			AudioFile background = track.getBackgroundAudio();
			String backgroundPath = (background.getFilename() != null ? storage.findAudioFile(background.getFilename()) : null);
			if (backgroundPath != null) {
				secondaryPlayer = createPlayer(backgroundPath);
				// Loops so the background lasts however long the chapter's files play.
				secondaryPlayer.setLooping(true);
				// Converts percent to MediaPlayer's 0 to 1 scale: a volume of 40 gives 0.4 on both
				// channels.
				float volume = background.getVolume() / 100f;
				secondaryPlayer.setVolume(volume, volume);
			}
		}
		catch (IOException e) {
			// A failing background file also releases the main player, so no half-prepared pair is
			// left.
			release();
			return PlaybackState.IO_ERROR;
		}
		// Set only after the players are ready. A failure keeps the old book and chapter, though
		// their players are already released.
		book = newBook;
		chapter = newChapter;
		fileIndex = 0;
		currentVerseId = null;
		storage.loadTiming(book, chapter);
		// PAUSED means loaded and ready; start() switches to PLAYING.
		playMode = PlaybackMode.PAUSED;
		return PlaybackState.PREPARED;
	}

	private MediaPlayer createPlayer(String path) throws IOException {
		MediaPlayer player = new MediaPlayer();
		if (storage.isAsset(path)) {
			// Asset audio sits inside the package, so it is opened by descriptor with its offset
			// and length. The descriptor may be closed once setDataSource returns.
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
		else {
			player.setDataSource(path);
		}
		// Synchronous prepare: it blocks until the file is ready or throws.
		player.prepare();
		return player;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (secondaryPlayer != null) {
			secondaryPlayer.release();
			secondaryPlayer = null;
		}
	}

	/**
	 * The timing of the verse with a label, or null (no timing, or no such verse).
	 */
	private VerseReference findVerse(String label) {
		TrackTiming timing = book.getTrack(chapter).getTiming();
		if (timing != null) {
			for (VerseReference reference : timing.getReferences()) {
				// Heading entries are skipped, so a label shared by a heading and a verse gives
				// the verse.
				if (label.equals(reference.getVerseLabel()) && reference.getLevel() != ReferenceLevel.HEADING_LEVEL) {
					return reference;
				}
			}
		}
		return null;
	}

	/**
	 * Tell the listener when the audio has reached another verse of the timing.
	 */
	private void followVerse() {
		TrackTiming timing = book.getTrack(chapter).getTiming();
		if (timing == null) {
			return;
		}
		int time = mediaPlayer.getCurrentPosition();
		for (VerseReference reference : timing.getReferences()) {
			// Start is inclusive and end exclusive, so at a shared boundary the later verse wins.
			if (time >= reference.getStart() && time < reference.getEnd()
				&& reference.getLevel() != ReferenceLevel.HEADING_LEVEL) {
				String verseId = reference.getVerseLabel();
				// The listener is told only on a change, not on every check.
				if (!verseId.equals(currentVerseId)) {
					currentVerseId = verseId;
					if (listener != null) {
						listener.onAudioVerseChanged(verseId);
					}
				}
				// The first matching entry decides.
				break;
			}
		}
	}
}
