package org.renvaren.app.android.scripture;

import java.io.IOException;
import java.io.InputStream;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.BookItem;
import org.renvaren.app.android.common.ItemSource;
import org.renvaren.app.android.scripture.playback.AudioPathUpdater;
import org.renvaren.app.android.scripture.playback.PlaybackController;
import org.renvaren.app.lib.common.model.Book;
import org.renvaren.app.lib.common.util.ResourceStrings;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.scripture.parse.ProjectReader;

/**
 * The application: it loads the project that ships in the assets and owns the playback
 * controller, the items that follow each book's listening time, and the saved contents screen.
 */
public class ScriptureApplication extends BaseApplication
{
	private PlaybackController playbackController;
	private AudioPathUpdater audioPathUpdater;
	private ReaderJsInterfaceBuilder jsInterfaceBuilder;
	private ItemSource source;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// First, so the audio storage exists before the playback controller takes it.
		ScriptureApp.INSTANCE.init(this);
		// The source must exist before the controller, which is given it, and before loadProject
		// hands it the project.
		source = createSource();
		audioPathUpdater = new AudioPathUpdater();
		jsInterfaceBuilder = new ReaderJsInterfaceBuilder();
		playbackController = new PlaybackController(this, ScriptureApp.INSTANCE.getAudioStorage(), source);
		// Last, because it passes the project to the source and the controller made above.
		loadProject();
	}

	/**
	 * Load the project from the assets, and hand it to everything that works on it.
	 */
	public void loadProject()
	{
		try
		{
			InputStream input = getAssets().open("project.xml");
			try
			{
				// The stream is closed whether or not reading succeeds. An IOException ends
				// start-up with an unchecked exception.
				setProject(new ProjectReader().read(input));
			}
			finally
			{
				input.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("The project could not be read", e);
		}
		Project project = getProject();
		// The project's UI strings are in place before the parts below format anything with it.
		ResourceStrings.INSTANCE.setStrings(project.getConfig().getUiStrings());
		ScriptureApp.INSTANCE.setProject(project);
		source.setProject(project, this);
		playbackController.setProject(project);
	}

	@Override
	public Project getProject()
	{
		// loadProject stores the Project that ProjectReader returns, so the cast holds after
		// loading.
		return (Project)super.getProject();
	}

	@Override
	public ItemSource createSource()
	{
		return new ItemSource(this);
	}

	@Override
	public BookItem createItem(Book book)
	{
		return new BookItem();
	}

	public PlaybackController getPlaybackController()
	{
		return playbackController;
	}

	/**
	 * The items of the project's books, which add up each book's listening time.
	 */
	public ItemSource getItemSource()
	{
		return source;
	}

	public AudioPathUpdater getAudioPathUpdater()
	{
		return audioPathUpdater;
	}

	public Object getJsInterfaceBuilder()
	{
		return jsInterfaceBuilder;
	}

	public boolean hasSavedScreenId()
	{
		// The same "contents-screen" key is used by these three methods; it must stay the same in
		// all of them.
		return getPreferences().contains("contents-screen");
	}

	public String getSavedScreenId()
	{
		// Null when no screen has been saved.
		return getPreferences().getString("contents-screen", null);
	}

	public void saveScreenId(String screenId)
	{
		// commit() writes at once, so the id is there even if the app is stopped right after.
		getPreferences().edit().putString("contents-screen", screenId).commit();
	}
}
