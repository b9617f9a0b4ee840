/*
 * Shows one book in a ViewPager with a tab strip above it, and LayoutPagerAdapter supplies the
 * pages. newInstance stores only the book id. onCreateView finds and loads the book, styles the
 * tabs from the "ui.selector.tabs" style, and gives the adapter the project and book. It then
 * binds the adapter to the pager and the pager to the tab strip, and tells the host through
 * OnPageLoadedListener. onAttach checks that the host implements that listener.
 */
package org.renvaren.app.android.scripture.audio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapters.LayoutPagerAdapter;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.BookCollection;

public class SongPagerFragment extends ListeningFragmentBase {
    private ViewPager pager;
    private LayoutPagerAdapter adapter;
    private ChapterPage.OnPageLoadedListener listener = null;

    /**
     * Returns null when there is no view to search.
     */
    private PagerSlidingTabStrip findTabStrip(View view) {
        return (view != null ? (PagerSlidingTabStrip)view.findViewById(R.id.tabs) : null);
    }

    /**
     * Tabs keep their natural width and their text case, unlike the layout dialog's tabs, which
     * expand and use capitals.
     */
    private void styleTabs(PagerSlidingTabStrip tabs) {
        applyTabColors(tabs);
        tabs.setAllCaps(false);
        tabs.setShouldExpand(false);
    }

    private void applyTabColors(PagerSlidingTabStrip tabs) {
        if (tabs != null) {
            // The style's "color" value is used for both the tab text and the indicator.
            int color = Color.parseColor(getTextStore().getStyleProperty("ui.selector.tabs", "background-color"));
            tabs.setBackgroundColor(color);
            color = Color.parseColor(getTextStore().getStyleProperty("ui.selector.tabs", "color"));
            tabs.setTextColor(color);
            tabs.setIndicatorColor(color);
        }
    }

    /**
     * Unlike SongListFragment.newInstance, this one does not set a project on the fragment.
     */
    public static SongPagerFragment newInstance(String bookId) {
        SongPagerFragment f = new SongPagerFragment();
        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        f.setArguments(args);

        return f;
    }

    /**
     * Returns null when there is no main collection or no book with this id; an unloaded book is
     * passed to ScriptureApp.loadBook first.
     */
    private Book findBook(String bookId) {
        Book book = null;
        BookCollection textCollection = getProject().getMainCollection();
        if (textCollection != null) {
            book = textCollection.getBook(bookId);
            if (book != null) {
                if (!book.isLoaded()) {
                    ScriptureApp.INSTANCE.loadBook(book);
                }
            }
        }

        return book;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);
        pager = (ViewPager)view.findViewById(R.id.pager);
        Book book = findBook(getArguments().getString("book-id"));

        PagerSlidingTabStrip tabs = findTabStrip(view);
        styleTabs(tabs);

        // A child fragment manager is used because the pages are fragments nested inside this one.
        // Project and book are set before setAdapter, so the first pages are built with them.
        adapter = new LayoutPagerAdapter(getChildFragmentManager());
        adapter.setProject(getProject());
        adapter.setBook(book);
        pager.setAdapter(adapter);

        // The strip is bound only after the pager has its adapter, since the strip builds its tabs
        // from the pager's adapter.
        tabs.setViewPager(pager);

        // The listener is set in onAttach(Activity), which runs before the view is created; this null
        // check guards only when there is no host.
        if (listener != null) {
            listener.onPageLoaded();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the Listener interface. If not, it throws an exception
        try {
            listener = (ChapterPage.OnPageLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPageLoadedListener");
        }
    }
}
