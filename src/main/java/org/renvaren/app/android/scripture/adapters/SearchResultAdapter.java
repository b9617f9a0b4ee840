package org.renvaren.app.android.scripture.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.model.RangeText;

/**
 * Rows of search results: the reference of each hit, then its text with the matched words marked
 * (the task wraps them in bold and underline tags). Results added here go into the project's list,
 * so they are still there when the search screen is opened again.
 */
public class SearchResultAdapter extends ArrayAdapter<RangeText> {
	private Project project;

	public SearchResultAdapter(Context context, Project project, List<RangeText> results) {
		super(context, R.layout.list_item_search_result, results);
		this.project = project;
	}

	/**
	 * The reference as "Book 3:16", or "Book 3" for a hit before the first verse.
	 */
	private String formatReference(Range range) {
		String reference = range.getName() + " " + range.getStart();
		if (range.hasFirst()) {
			reference += ":" + range.formatNumbers();
		}
		return reference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused; only a new one is inflated.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_result, parent, false);
		}
		RangeText result = getItem(position);
		TextView referenceLabel = (TextView) row.findViewById(R.id.lblReference);
		TextView textLabel = (TextView) row.findViewById(R.id.lblText);
		referenceLabel.setText(formatReference(result.getRange()));
		// The result text is HTML, so the bold and underline marks around matches show as
		// formatting.
		textLabel.setText(Html.fromHtml(result.getText()));
		// The list takes the page background of the theme, so the text takes its text colour.
		textLabel.setTextColor(ColorParser.parseColor(project.getConfig().getColorThemes().getColor("TextColor", project.getConfig().getThemeName()), Color.BLACK));
		return row;
	}
}
