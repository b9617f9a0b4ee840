package org.renvaren.app.android.scripture.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Song;
import org.renvaren.app.lib.model.SongList;
import org.renvaren.app.lib.model.SongOrder;

/**
 * Rows of a book's songs, in the order the list was given (by title or the book's own order):
 * each song's number and title.
 */
public class SongListAdapter extends BaseAdapter {
	private Activity activity;
	private Project project;
	private SongList songs;

	/**
	 * The book and order are not kept here: the list is shown in the order it comes in.
	 */
	public SongListAdapter(Activity activity, Project project, Book book, SongList songs, SongOrder order) {
		this.activity = activity;
		this.project = project;
		this.songs = songs;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.list_item_song, parent, false);
		}
		Song song = songs.get(position);
		TextView numberLabel = (TextView) row.findViewById(R.id.lblNumber);
		TextView titleLabel = (TextView) row.findViewById(R.id.lblTitle);
		numberLabel.setText(Integer.toString(song.getNumber()));
		titleLabel.setText(song.getTitle());
		// The list takes the page background of the theme, so the rows take its text colour.
		int color = ColorParser.parseColor(project.getConfig().getColorThemes().getColor("TextColor", project.getConfig().getThemeName()), Color.BLACK);
		numberLabel.setTextColor(color);
		titleLabel.setTextColor(color);
		return row;
	}
}
