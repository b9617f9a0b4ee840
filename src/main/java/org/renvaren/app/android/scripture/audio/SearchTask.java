/*
 * Runs a regular-expression search over the marker texts of each book in the project on a
 * background thread. Each matching marker is published as a RangeText whose matched text is
 * wrapped in bold-underline tags. onProgressUpdate adds these to the adapter on the UI thread and
 * refreshes the labels. The project (with its search options already set), adapter, listener and
 * labels must all be set before execute. For accent-insensitive searches, the configured accent
 * characters are removed from, and the replacement pairs applied to, both the pattern and each
 * text.
 */
package org.renvaren.app.android.scripture.audio;

import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapters.SearchResultAdapter;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.app.lib.common.util.ResourceStrings;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Note;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.model.RangeText;
import org.renvaren.app.lib.scripture.styles.features.TextFeature;
import org.renvaren.app.lib.scripture.text.TextFormatter;

public class SearchTask  extends AsyncTask<Void, RangeText, Void> {
	private String searchingText, foundFormat;
	private Project project;
	private Pattern pattern = null, accentPattern = null;
	private SearchResultAdapter resultAdapter;
	private TextView statusLabel, countLabel;
	/**
	 * Written by the UI thread through setCancelled and read by the worker thread between markers
	 * and chapters.
	 */
	private volatile boolean cancelled = false;
	private SearchCallback listener;
	private List<Replacement> replacements;

	/**
	 * One "from>to" pair read from the accent setting.
	 */
	protected class Replacement {
		String from, to;

		public Replacement(String from, String to) {
			this.from = from;
			this.to = to;
		}
	}

	/**
	 * Implemented by the host activity. onFirstResult fires when the adapter's count reaches 1.
	 */
	public interface SearchCallback {
		void onSearchStarted();
		void onSearchFinished();
		void onFirstResult();
		void onResultSelected(int position);
	}

	/**
	 * First deletes every character matched by accentPattern, then applies each replacement pair
	 * in list order.
	 */
	private String removeAccents(String text) {
		if (accentPattern != null) {
			text = accentPattern.matcher(text).replaceAll("");
		}
		if (replacements != null) {
			for (Replacement replacement : replacements) {
				text = text.replace(replacement.from, replacement.to);
			}
		}
		return text;
	}

	/**
	 * Also loads the status strings. A pattern syntax error returns false, so searchVerses
	 * publishes nothing, though onPostExecute still runs.
	 */
	private boolean compilePattern(SearchOptions options) {
		searchingText = ResourceStrings.INSTANCE.getString("Search_Searching");
		foundFormat = ResourceStrings.INSTANCE.getString("Search_Number_Found");
		boolean success;
		try {
			// The pairs must be loaded before removeAccents is applied to the pattern.
			loadAccentReplacements();
			pattern = Pattern.compile(options.isMatchAccents() ? options.getPattern() : removeAccents(options.getPattern()), options.getFlags());
			success = true;
		}
		catch (PatternSyntaxException pse) {
			success = false;
		}
		return success;
	}

	private List<RangeText> searchVerses() {
		SearchOptions options = project.getSearchOptions();
		if (compilePattern(options)) {
			TextFormatter tf = ScriptureApp.INSTANCE.getTextFormatter();
			for (Book b : project.getBookCollection().getBooks()) {
				String title = b.getName();
				// A null update refreshes the status label once per book without adding a result.
				this.publishProgress((RangeText) null);
				boolean unloadBook = false;
				// Books loaded only for this search are unloaded again once their chapters are
				// done.
				if (!b.isLoaded()) {
					ScriptureApp.INSTANCE.loadBook(b);
					unloadBook = true;
				}
				for (int i = 0; !isCancelRequested() && i < b.getChapters().size(); ++i) {
					Chapter c = b.getChapters().get(i);
					// Holds the latest verse-number marker seen in the chapter; text before the
					// first verse number gets an empty verse.
					String verse = "";
					for (Note n : c.getMarkers()) {
						EnumSet<TextFeature> tfs = project.getConfig().getStyles().getFeatures(n.getKey());
						if (tfs.contains(TextFeature.VERSE_NUMBER)) {
							verse = n.getSource();
						}
						if (!tfs.contains(TextFeature.SECTION_HEADING) && !tfs.contains(TextFeature.COMMENT) && n.hasText()) {
							// Markup and tags are stripped first, so matching runs on plain text,
							// and the highlight tags added later are the only tags in the hit.
							String text = tf.trimText(tf.normalizeSpaces(tf.stripTags(tf.stripMarkup(n.getText()))));
							if (!options.isMatchAccents()) {
								text = removeAccents(text);
							}
							Matcher m = pattern.matcher(text);
							// Created on the first match only, so markers without matches allocate
							// nothing.
							StringBuffer sb = null;
							while (m.find()) {
								if (sb == null) {
									sb = new StringBuffer(text.length());
								}
								m.appendReplacement(sb, Matcher.quoteReplacement(
									options.isWholeWords() ? (m.group(1) + "<b><u>" + m.group(2) + "</u></b>" + m.group(3)) : ("<b><u>" + m.group(1) + "</u></b>")));
								// Counts each match rather than each marker, accumulating on the
								// project's shared options.
								options.incrementHits();
							}
							if (sb != null) {
								m.appendTail(sb);
								String hit = tf.cleanResult(sb.toString());
								// Long hits are cut to the span from the sentence break before the
								// first highlight to the first break after the last one. Example:
								// if "." is at index 40 before the highlight and "!" at 150 after
								// it, the result is hit.substring(41, 151). Without a break on a
								// side, that side keeps its end of the text.
								if (hit.length() > 100) {
									int startHit = hit.indexOf("<b><u>");
									int endHit = hit.lastIndexOf("</u></b>") + "</u></b>".length();
									int start = 0;
									int end = hit.length();
									// find start of sentence
									for (int pos = startHit; pos > 0; --pos) {
										if (".?!".indexOf(hit.charAt(pos)) >= 0) {
											start = pos + 1;
											break;
										}
									}
									for (int pos = endHit; pos < hit.length(); ++pos) {
										if (".?!".indexOf(hit.charAt(pos)) >= 0) {
											end = pos + 1;
											break;
										}
									}
									hit = hit.substring(start, end);
								}
								Range rr = new Range(title, c.getNumber(), verse);
								this.publishProgress(new RangeText(rr, hit));
							}
						}
						if (this.isCancelRequested()) {
							break;
						}
					}
					if (this.isCancelRequested()) {
						break;
					}
				}
				if (unloadBook) {
					b.unload();
				}
			}
		}
		return null;
	}

	/**
	 * The count label is always reformatted from the current hit total.
	 */
	private void showStatus(String status) {
		if (statusLabel != null) {
			statusLabel.setText(status);
		}
		if (countLabel != null) {
			String s = String.format(foundFormat, project.getSearchOptions().getHits());
			countLabel.setText(s);
		}
	}

	private void loadAccentReplacements() {
		String text = project.getConfig().getSettings().getString("search-accents-to-remove");
		String singlePattern = "(\\S|(?:\\\\u[0-9a-fA-F]{4}))>(\\S|(?:\\\\u[0-9a-fA-F]{4}))";
		Pattern p = Pattern.compile(singlePattern, 0);
		Matcher m = p.matcher(text);
		// The list is rebuilt on each call; accentPattern is set only when at least one standalone
		// escape is found.
		replacements = new ArrayList<>();
		while (m.find()) {
			String from = m.group(1);
			String to = m.group(2);
			replacements.add(new Replacement(from, to));
		}
		singlePattern = "(?<!>)\\\\u[0-9a-fA-F]{4}(?!>)";
		p = Pattern.compile(singlePattern, 0);
		m = p.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			sb.append(m.group(0));
		}
		text = sb.toString();
		if (StringUtils.isNotEmpty(text)) {
			accentPattern = Pattern.compile("[" + text + "]");
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.searchVerses();
		return null;
	}

	public void setLabels(TextView statusLabel, TextView countLabel) {
		this.statusLabel = statusLabel;
		this.countLabel = countLabel;
	}

	/**
	 * Runs on the UI thread when the search ends without cancel() having been called: it clears
	 * the status, shows the final count and tells the listener.
	 */
	@Override
	protected void onPostExecute(Void val) {
		showStatus("");
		listener.onSearchFinished();
	}

	public void setAdapter(SearchResultAdapter resultAdapter) {
		this.resultAdapter = resultAdapter;
	}

	public void setListener(SearchCallback listener) {
		this.listener = listener;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setCancelled(boolean value) {
		this.cancelled = value;
	}

	/**
	 * Runs on the UI thread, so the adapter is changed only there. A null result is the per-book
	 * status tick.
	 */
	@Override
	protected void onProgressUpdate(RangeText... result) {
		if (result != null && result[0] != null) {
			resultAdapter.add(result[0]);
			if (resultAdapter.getCount() == 1) {
				listener.onFirstResult();
			}
		}
		showStatus(searchingText);
	}

	public boolean isCancelRequested() {
		return cancelled;
	}
}
