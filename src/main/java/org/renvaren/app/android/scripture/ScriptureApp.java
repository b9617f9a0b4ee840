/*
 * Holds, as one enum instance, the app-wide objects built from the application and the project,
 * and reads and writes book text. init must run first, since the files directory comes from the
 * stored application. setProject must follow before loadBook or saveBook, which use the project's
 * USFM settings. saveBook writes to the same path loadBook checks first, so an edited book
 * replaces its asset copy.
 */
package org.renvaren.app.android.scripture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.android.common.CommonState;
import org.renvaren.app.android.common.DisplayState;
import org.renvaren.app.android.scripture.playback.AudioStorage;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.parse.BloomPageParser;
import org.renvaren.app.lib.scripture.format.ContentsFormatter;
import org.renvaren.app.lib.scripture.parse.usfm.UsfmParser;
import org.renvaren.app.lib.scripture.parse.usfm.UsfmUpdater;
import org.renvaren.app.lib.scripture.text.TextFormatter;
import org.renvaren.app.lib.scripture.view.HtmlRenderer;

/**
 * The app's shared parts: the book loader, the renderer and formatters, the audio storage and
 * the caches. A book saved by the editor is read from the app's files before the assets.
 */
public enum ScriptureApp
{
	INSTANCE;

	private ScriptureApplication application;
	private Project project;
	private AudioStorage audioStorage;
	private CommonState commonState;
	private DisplayState displayState;
	private HtmlRenderer renderer;
	private ContentsFormatter contentsFormatter;
	private final TextFormatter textFormatter = new TextFormatter();
	/**
	 * Shared map handed out by getImageCache; it is emptied on every setProject so no entry
	 * outlives the project it was made for.
	 */
	private final Map<String, Object> imageCache = new HashMap<String, Object>();

	void init(ScriptureApplication application)
	{
		this.application = application;
		audioStorage = new AudioStorage(application);
		displayState = new DisplayState(application);
	}

	void setProject(Project project)
	{
		this.project = project;
		commonState = new CommonState(project);
		renderer = new HtmlRenderer(project);
		contentsFormatter = new ContentsFormatter(project);
		imageCache.clear();
		// Glossary words become links only where the collection's glossary is loaded.
		for (BookCollection collection : project.getCollections())
		{
			for (Book book : collection.getBooks())
			{
				// Other books stay unloaded until loadBook is called for them.
				if (book.hasGlossary())
					loadBook(book);
			}
		}
	}

	/**
	 * The saved copy sits under the app's files directory at the book's own asset path, so one
	 * relative path names both places.
	 */
	private File getSavedFile(Book book)
	{
		return new File(application.getFilesDir(), book.getFilePath());
	}

	private String read(InputStream input) throws IOException
	{
		try
		{
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks until read reports the end of the stream with -1; the bytes are
			// decoded as UTF-8 only once all are in, so a multi-byte character split across two
			// chunks stays whole.
			for (int n = input.read(buffer); n > 0; n = input.read(buffer))
				bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Read a book's text into its chapters: USFM, or a Bloom document.
	 */
	public void loadBook(Book book)
	{
		if (book == null || book.isLoaded())
			return;
		try
		{
			File saved = getSavedFile(book);
			// The saved file wins when it exists; otherwise the asset is opened, and a missing
			// asset throws IOException, which ends up wrapped below.
			String text = read(saved.exists() ? new FileInputStream(saved) : application.getAssets().open(book.getFilePath()));
			if (BloomPageParser.isBloomDocument(text))
				new BloomPageParser(book).parsePages(text, null);
			else
				new UsfmParser(project.getConfig().getUsfmConfig()).parse(text, book);
			// Marked only after parsing returns, so a read that throws leaves the book unloaded
			// and a later call tries again.
			book.setLoaded(true);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Book " + book.getId() + " could not be read", e);
		}
	}

	/**
	 * Write a book's text, as the editor changed it, to the app's files.
	 */
	public void saveBook(Book book)
	{
		File saved = getSavedFile(book);
		// Creates any folders in the book's path under the files directory, without which the
		// FileOutputStream could not be opened.
		saved.getParentFile().mkdirs();
		try
		{
			OutputStream output = new FileOutputStream(saved);
			try
			{
				output.write(new UsfmUpdater(project.getConfig().getUsfmConfig()).toUsfm(book).getBytes("UTF-8"));
			}
			finally
			{
				output.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Book " + book.getId() + " could not be saved", e);
		}
	}

	public AudioStorage getAudioStorage()
	{
		return audioStorage;
	}

	public CommonState getCommonState()
	{
		return commonState;
	}

	public DisplayState getDisplayState()
	{
		return displayState;
	}

	public HtmlRenderer getRenderer()
	{
		return renderer;
	}

	public ContentsFormatter getContentsFormatter()
	{
		return contentsFormatter;
	}

	public TextFormatter getTextFormatter()
	{
		return textFormatter;
	}

	public Map<String, Object> getImageCache()
	{
		return imageCache;
	}
}
