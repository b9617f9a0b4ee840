package org.renvaren.app.android.scripture.playback;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import org.renvaren.app.android.common.dialog.DownloadDialogFragment;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.common.model.AudioSourceType;
import org.renvaren.app.lib.common.model.ContentSource;
import org.renvaren.app.lib.model.Book;

/**
 * Downloads the audio file of a chapter from the book's download source with Android's
 * DownloadManager: asks first, shows the progress, and plays the chapter once the file is there.
 * Added to the activity without a view, e.g.
 * {@code getSupportFragmentManager().beginTransaction().add(AudioDownloadFragment.newInstance(book, filename), "download").commit()}.
 */
public class AudioDownloadFragment extends DownloadDialogFragment {
	private Book book;
	private String filename;
	/**
	 * Set in startDownload before the task starts polling with it.
	 */
	private long downloadId;

	public static AudioDownloadFragment newInstance(Book book, String filename) {
		AudioDownloadFragment f = new AudioDownloadFragment();
		f.book = book;
		f.filename = filename;
		return f;
	}

	/**
	 * Polls the download, then keeps the place of the file and plays the chapter.
	 */
	private class DownloadTask extends AudioDownloadTask {
		@Override
		protected long getDownloadId() {
			return downloadId;
		}

		@Override
		protected void onDownloadSucceeded() {
			// The storage finds the new file before the controller plays the chapter.
			getAudioStorage().findAudioFile(filename);
			((ScriptureApplication) application).getPlaybackController().play();
			close();
		}

		@Override
		protected void onDownloadFinished(String err) {
			// On success, onDownloadSucceeded closes the fragment; here it is closed only when the
			// download failed.
			super.onDownloadFinished(err);
			if (err != null) {
				close();
			}
		}
	}

	private AudioStorage getAudioStorage() {
		return ScriptureApp.INSTANCE.getAudioStorage();
	}

	private void close() {
		// Once its activity is gone for good, the fragment is no longer there to remove.
		if (isAdded())
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept with its book and download when the activity is recreated, e.g. on a turn.
		setRetainInstance(true);
		// Without a connection the user is told and the fragment removed, without asking to
		// download.
		if (!isNetworkAvailable()) {
			showAlert(translate("Audio_Check_Connection"));
			close();
			// Returning here keeps the question dialog from being built.
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		createLabel(builder, book.getName());
		builder.setMessage(translate("Audio_Download_Question"));
		builder.setPositiveButton(translate("Button_OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload();
			}
		});
		builder.setNegativeButton(translate("Button_Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling removes the fragment; nothing is downloaded.
				close();
			}
		});
		showDialog(builder.create());
	}

	/**
	 * Hand the file to the download manager (into the folder the audio storage looks in) and poll
	 * it with the progress shown.
	 */
	private void startDownload() {
		ContentSource source = book.getAudioSource(AudioSourceType.DOWNLOAD);
		String url = buildUrl(source, filename);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The file lands under the same name in the folder the audio storage searches, so
		// findAudioFile finds it afterwards.
		request.setDestinationUri(Uri.fromFile(new java.io.File(getAudioStorage().getDownloadFolder(), filename)));
		downloadId = getDownloadManager().enqueue(request);
		getAppContext().addTag(url);
		showProgress(getAppContext().getProject(), translate("Audio_Downloading"), "ui.progress");
		// The task is given the URL and the download folder, and polls the id kept above.
		new DownloadTask().execute((Object[]) new String[] { url, getAudioStorage().getDownloadFolder() });
	}
}
