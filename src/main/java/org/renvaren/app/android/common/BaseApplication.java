package org.renvaren.app.android.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.android.common.components.CustomisedWebView;
import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.ProjectSettings;
import org.renvaren.app.lib.common.model.Book;

/**
 * The Class BaseApplication.
 */
public abstract class BaseApplication extends Application
{
	/**
	 * Created in onCreate, so addTag, hasTag, removeTag and hasTags must not be called before the
	 * application's onCreate has run.
	 */
	private Set<String> tags;
	private Project project;
	private SharedPreferences preferences = null;

	public abstract ItemSource createSource();
	public ProjectSettings getSettings()
	{
		return null;
	}

	/**
	 * Creates the item for a book. Subclasses override this; the base
	 * implementation creates no item.
	 *
	 * @param book the book model representing the book
	 * @return the book item (or a subclass), or null
	 */
	public BookItem createItem(Book book)
	{
		return null;
	}

	public BaseWebView createWebView(Project project, Context drawingContext)
	{
		return new CustomisedWebView(drawingContext);
	}

	public void addTag(String sourceId)
	{
		tags.add(sourceId);
	}

	public void setProject(Project value)
	{
		project = value;
	}
	public Project getProject()
	{
		return project;
	}
	
	public boolean hasTag(String sourceId)
	{
		return tags.contains(sourceId);
	}

	/**
	 * Gets the preferences.
	 *
	 * @return the preferences
	 */
	public SharedPreferences getPreferences()
	{
		// Opened on first use from the private "pref" file. The same instance is then returned on
		// every later call.
		if (preferences == null)
			preferences = getSharedPreferences("pref", MODE_PRIVATE);
		return preferences;
	}

	public void removeTag(String sourceId)
	{
		tags.remove(sourceId);
	}
	public boolean hasTags()
	{
		return tags.size() > 0;
	}

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The tag set starts empty each time the process starts. Tags are held only in memory.
		tags = new HashSet<String>();
	}
}
