package org.renvaren.app.android.scripture.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.renvaren.app.android.scripture.audio.ChapterPage;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Project;

/**
 * Pager adapter showing the pages of one book of the main collection as tabs: the title page, if
 * the book has one, then its chapters, each a chapter page. The pages are counted the way the
 * chapter page counts them.
 */
public class LayoutPagerAdapter extends FragmentPagerAdapter {
	private Project project;
	private Book book;

	public LayoutPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	/**
	 * Count and titles both use this list, so positions match. With "hide-empty-chapters" on,
	 * chapters without text get no tab.
	 */
	private List<Chapter> getChapters() {
		return project.getConfig().isFeatureEnabled("hide-empty-chapters") ? book.getNonEmptyChapters() : book.getChapters();
	}

	@Override
	public int getCount() {
		// No book (not found in the main collection) gives no pages.
		return (book != null ? getChapters().size() + (book.hasTitlePage() ? 1 : 0) : 0);
	}

	@Override
	public Fragment getItem(int position) {
		// The position is passed as is, title page included, since the chapter page counts pages
		// the same way. Needs a book.
		return ChapterPage.newInstance(book.getId(), project.getMainCollection().getId(), position, 0);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title page is named by the book, a chapter by its number (or its other name).
		int index = position - (book.hasTitlePage() ? 1 : 0);
		if (index < 0) {
			return book.getName();
		}
		Chapter chapter = getChapters().get(index);
		return (chapter.hasAltName() ? chapter.getAltName() : Integer.toString(chapter.getNumber()));
	}
}
