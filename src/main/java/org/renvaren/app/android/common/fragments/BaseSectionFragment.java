package org.renvaren.app.android.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.renvaren.app.lib.common.BaseProject;

/**
 * A fragment for one numbered section of the project, showing a reference (e.g. "John 3") in its
 * reference view. Subclasses fill the view in updateContent(), which runs whenever the fragment
 * is shown and on refresh().
 */
public abstract class BaseSectionFragment extends Fragment
{
	/** The key of the section number in the arguments. */
	public static final String ARG_SECTION_NUMBER = "section-number";

	private ReferenceView referenceView;

	/**
	 * The view that shows the reference.
	 */
	public static class ReferenceView extends TextView
	{
		public ReferenceView(Context context)
		{
			super(context);
		}

		public void setReference(String reference)
		{
			setText(reference);
		}
	}

	/**
	 * Sets the arguments of a new section fragment.
	 *
	 * @param fragment the fragment
	 * @param sectionNumber the number of its section
	 */
	protected static void initArguments(Fragment fragment, int sectionNumber)
	{
		Bundle args = new Bundle();
		// The section number is kept in the arguments, so it comes back when the fragment is
		// recreated.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
	}

	protected abstract BaseProject getBaseProject();

	/**
	 * Fills the reference view.
	 */
	protected abstract void updateContent();

	protected ReferenceView getReferenceView()
	{
		return referenceView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A new view for each onCreateView; updateContent fills it in onResume.
		referenceView = new ReferenceView(getActivity());
		referenceView.setGravity(Gravity.CENTER);
		return referenceView;
	}

	/**
	 * Shows the content again (e.g. after the current reference has changed), once the view is
	 * there.
	 */
	public void refresh()
	{
		// Before onCreateView there is no view, so a refresh is skipped; onResume fills the view
		// later.
		if (referenceView != null)
			updateContent();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onCreateView, so the view exists and the content is current each time the
		// fragment is shown.
		refresh();
	}
}
