package org.renvaren.app.android.common;

import org.renvaren.app.lib.model.Project;

/**
 * The state that the screens of the app share: the project's current position (its current
 * section).
 */
public class CommonState
{
	/** The project. */
	private Project project;

	public CommonState(Project project)
	{
		this.project = project;
	}

	/**
	 * Brings the shared state up to date with the project (e.g. a current book where none was
	 * chosen yet).
	 */
	public void refresh()
	{
		// The shared state is the project's, so this only asks the project to bring itself up to
		// date.
		project.refresh();
	}
}
