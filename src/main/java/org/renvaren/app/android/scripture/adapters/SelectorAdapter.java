package org.renvaren.app.android.scripture.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.ResourceStrings;

/**
 * Pager adapter for the chapter selector with a verse tab. The two pages are the scroll views that
 * the popup's layout already holds inside its pager: the chapters, then the verses of the chosen
 * chapter.
 */
public class SelectorAdapter extends PagerAdapter {
	/**
	 * Same order as TITLES. A position indexes both arrays, and there are always exactly two
	 * pages.
	 */
	private static final int[] PAGE_IDS = { R.id.scrollView1, R.id.scrollView2 };
	private static final String[] TITLES = { "Selector_Chapters", "Selector_Verses" };
	private View view;

	public SelectorAdapter(View view) {
		this.view = view;
	}

	@Override
	public int getCount() {
		return PAGE_IDS.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The views are already in the layout, so they are returned, not added to the container.
		return view.findViewById(PAGE_IDS[position]);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pages belong to the layout and stay in the pager.
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are keys looked up in the project's UI strings.
		return ResourceStrings.INSTANCE.getString(TITLES[position]);
	}
}
