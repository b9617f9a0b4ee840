/*
 * Builds a notifier whose listeners are book items that the application creates for each book of a
 * project model. It counts as enabled only while a project is set.
 */
package org.renvaren.app.android.common;

import android.content.Context;

import java.util.HashSet;

import org.renvaren.app.lib.common.model.Book;
import org.renvaren.app.lib.common.model.ProjectModel;
import org.renvaren.app.lib.common.notify.Listener;
import org.renvaren.app.lib.common.notify.Notifier;

/**
 * The Class ItemSource.
 */
public class ItemSource extends Notifier
{
	/** The project */
	private ProjectModel project;

	/** The items. */
	private HashSet<Listener> items;
	
	public ItemSource(Context context)
	{
		items = new HashSet<Listener>();
	}
	
	/* (non-Javadoc)
	 * @see org.renvaren.app.lib.common.notify.Notifier#getListeners()
	 */
	@Override
	public Iterable<Listener> getListeners()
	{
		return items;
	}

	public void setProject(ProjectModel value, BaseApplication application)
	{
		project = value;
		if (project != null && project.hasBooks())
		{
			for (Book book : project.getBooks())
			{
				// A book gets no listener when createItem returns null, and the base application
				// returns null for every book.
				BookItem item = application.createItem(book);
				if (item != null)
				{
					item.setBook(book);
					items.add(item);
				}
			}
		}
	}

	@Override
	public ProjectModel getSettings()
	{
		return this.project;
	}

	@Override
	public boolean isEnabled()
	{
		return (project != null);
	}
}
