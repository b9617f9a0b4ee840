/*
 * Shows the songs of one book as a list and passes a tapped song to the host activity. newInstance
 * puts the book id and order id into the arguments. onCreateView reads them back, finds and loads
 * the book, and colours the view. onStart then chooses the song list for that order and calls
 * populateList, which builds the adapter and wires up item clicks. onAttach checks that the host
 * implements OnSongSelectedListener before any view exists. Clicks index into the same songs list
 * the adapter was built from.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapters.SongListAdapter;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Song;
import org.renvaren.app.lib.model.SongList;
import org.renvaren.app.lib.model.SongOrder;

public class SongListFragment extends ListeningFragmentBase {
    /**
     * The project is set directly on the fragment instead of going into the Bundle; only the book
     * id and the order id are stored, under the "book-id" and "song-order" keys that onCreateView
     * reads. order must not be null, since getId() is called on it.
     */
    public static SongListFragment newInstance(Project project, String bookId, SongOrder order) {
        SongListFragment f = new SongListFragment();
        f.setProject(project);
        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        args.putString("song-order", order.getId());
        f.setArguments(args);

        return f;
    }

    /**
     * Set in onCreateView, together with book and songOrder; songs is set in onStart and listener
     * in onAttach.
     */
    private ListView listView;
    private Book book;
    private SongOrder songOrder;
    private SongList songs;
    private OnSongSelectedListener listener;

    @SuppressLint("NewApi")
    private void populateList() {
        // The adapter is built from songs and songOrder, so onStart() must have set songs before this
        // runs.
        ScriptureActivity a = (ScriptureActivity)getActivity();
        SongListAdapter adapter = new SongListAdapter(a, getProject(), book, songs, songOrder);

        refreshBackground();
        // Fast scroll is turned off while the adapter is swapped and then turned back on, so the
        // scroller is set up again with the new adapter in place.
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        // setFastScrollAlwaysVisible exists only from API level 16 (JELLY_BEAN), which is why this
        // check and the NewApi suppression on populateList are needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listView.setFastScrollAlwaysVisible(true);
        }
        setupItemClick();

        adapter.notifyDataSetChanged();
    }

    private void refreshBackground() {
    }

    private void setupItemClick() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Once the fragment is detached, getActivity() returns null and the tap is
                    // ignored.
                    if (getActivity() != null) {
                        // The row position is used directly as an index into songs, the same list
                        // given to the adapter, so row n is song n.
                        Song song = songs.get(position);
                        listener.onSongSelected(song);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the project has no main collection or that collection has no book with
     * this id. A book that is not yet loaded is passed to ScriptureApp.loadBook before it is
     * returned.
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
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.song_list_view, container, false);

        listView = (ListView)view.findViewById(R.id.lstView);

        // The book and the order are resolved here from the arguments; the song list itself is
        // filled later, in onStart().
        book = findBook(getArguments().getString("book-id"));
        songOrder = SongOrder.fromId(getArguments().getString("song-order"));

        applyColors(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the Listener interface. If not, it throws an exception
        try {
            listener = (OnSongSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSongSelectedListener");
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a colour string it cannot parse. The
     * same colour goes on the root view and the list, and invalidateViews redraws the rows already
     * shown. Inside onCreateView, listView has already been found, so both get coloured.
     */
    public void applyColors(View view) {
        if (view != null) {
            int color = Color.parseColor(getTextStore().getBackgroundColor());
            view.setBackgroundColor(color);
            refreshBackground();
            if (listView != null) {
                listView.setBackgroundColor(color);
                listView.invalidateViews();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (book != null) {
            // Only BY_SONG_TITLE gets the title-sorted list; every other order uses the book's own
            // song order. When book is null nothing is loaded and the list stays without an
            // adapter.
            switch (songOrder) {
                case BY_SONG_TITLE:
                    songs = book.getSongsSortedByTitle();
                    break;
                default:
                    songs = book.getSongs();
                    break;
            }

            populateList();
        }
    }

    public interface OnSongSelectedListener {
        void onSongSelected(Song song);
    }
}
