/*
 * Runs a text search and shows its results in two panes held by a ViewSwitcher. The entry pane has
 * the search box, the whole-word and accent checkboxes, and optional rows of symbol buttons. The
 * results pane has a progress panel, two info labels and the results list. performSearch builds
 * SearchOptions from the entry views and stores them on the project. It then switches to the
 * results pane and starts a SearchTask, which fills the shared resultsAdapter and reports to the
 * host activity through SearchCallback. cancelSearch switches back and rebinds the entry views,
 * and refreshTheme restyles only the views that are currently bound.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.renvaren.app.android.common.FontLoader;
import org.renvaren.app.android.common.components.TextButton;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.SearchResultAdapter;
import org.renvaren.app.lib.common.model.DisplaySettings;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.app.lib.common.model.VerseGroup;
import org.renvaren.app.lib.common.model.VerseGroupList;
import org.renvaren.app.lib.common.model.VerseText;
import org.renvaren.app.lib.common.util.StringUtils;

public class SearchFragment extends ListeningFragmentBase {

	private EditText searchInput;
	/**
	 * Bound only when the "search-input-buttons" feature is enabled; while it is null,
	 * populateSymbolButtons builds no buttons.
	 */
	private LinearLayout symbolButtonsContainer = null;
	private CheckBox wholeWordsCheckBox, accentsCheckBox;
	private TextView searchButton, progressButton, progressLabel, infoLeftLabel, infoRightLabel;
	private ViewSwitcher viewSwitcher;
	private SearchResultAdapter resultsAdapter;
	private SearchTask.SearchCallback searchListener;
	private ListView resultsList;
	private View rootView, progressView, audioBarLine1, audioBarLine2;
	private ProgressBar progressBar;
	/**
	 * Symbol entries in button-id order: the button with id n inserts the entry at index n - 1.
	 */
	private List<VerseText> inputSymbols;
	private SearchTask searchTask = null;
	private Typeface entryTypeface, buttonTypeface, infoPanelTypeface;
	/**
	 * Stays null until populateSymbolButtons builds the buttons; styleSymbolButtons does nothing
	 * while it is null.
	 */
	private List<TextView> symbolButtonViews = null;

	/**
	 * The layout params type has to match the row the button goes into: LinearLayout rows for
	 * left-to-right text, and RelativeLayout rows for right-to-left text, where buttons are
	 * chained by layout rules.
	 */
	private TextButton createSymbolButton(int width, int height, int margin, int padding, boolean isRTL) {
		TextButton b = new TextButton(context);
		ViewGroup.MarginLayoutParams p;
		if (!isRTL) {
			p = new LinearLayout.LayoutParams(width, height);
			((LinearLayout.LayoutParams) p).setMargins(margin, margin, margin, margin);
		}
		else {
			p = new RelativeLayout.LayoutParams(width, height);
			((RelativeLayout.LayoutParams) p).setMargins(margin, margin, margin, margin);
		}
		b.setLayoutParams(p);
		b.setPadding(padding, padding, padding, padding);
		b.setSingleLine();
		b.setGravity(Gravity.CENTER);
		// The button is first styled under "search-input-buttons"; styleSymbolButtons later
		// restyles it under "ui.search.buttons".
		styleView(b, "search-input-buttons", buttonTypeface);
		return b;
	}

	@SuppressLint("NewApi")
	private void styleView(TextView v, String name, Typeface tf) {
		FontLoader.INSTANCE.applyFont(this.project, v, name, tf);
		v.setTextColor(ColorParser.parseColor(this.project.getConfig().getStyleProperty(name, "color"), Color.GRAY));
		int backColor = ColorParser.parseColor(this.project.getConfig().getStyleProperty(name, "background-color"), Color.WHITE);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(backColor);
		gd.setCornerRadius(5);
		gd.setStroke(1, backColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(gd);
		}
		else {
			//noinspection deprecation
			v.setBackgroundDrawable(gd);
		}
	}

	private void attachSymbolClick(TextButton button) {

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextButton b = (TextButton) v;
				int id = b.getId();
				// The inserted text is the entry's first part, while the button label shows its
				// second part. Example: with input "abc" and selection 1..2, inserting "x" gives
				// "axc" and puts the cursor at 2.
				String text = StringUtils.unescapeText(inputSymbols.get(id - 1).getFirst());
				String input = searchInput.getText().toString();
				int pos = searchInput.getSelectionStart();
				String start = input.substring(0, pos);
				String end = input.substring(searchInput.getSelectionEnd());
				searchInput.setText(start + text + end);
				searchInput.setSelection(pos + text.length());
			}
		});
	}

	private void styleSymbolButtons() {
		if (symbolButtonViews == null) {
			return;
		}
		for (TextView view : this.symbolButtonViews) {
			styleView(view, "ui.search.buttons", this.buttonTypeface);
		}
	}

	private void attachSearchClick() {

		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				performSearch();
			}
		});
	}

	private void attachCancelClick() {

		progressButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancelSearch();
			}
		});
	}

	private void attachEditorAction() {

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other actions leaves them to the default editor handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void attachResultClick() {
		if (resultsList != null) {
			// Blocking descendant focus lets whole rows receive item clicks rather than any
			// focusable children inside them.
			resultsList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.i("Search Results", "User selected item " + Integer.toString(position));
					// Sets the task's flag so its search loops stop before the host acts on the
					// chosen position.
					if (searchTask != null) {
						searchTask.setCancelled(true);
					}
					searchListener.onResultSelected(position);
				}
			});
		}
	}

	/**
	 * Blank or whitespace-only input only hides the keyboard and leaves the project's search state
	 * unchanged.
	 */
	private void performSearch() {
		hideKeyboard();
		String s = searchInput.getText().toString().trim();
		if (!StringUtils.isNotEmpty(s)) {
			return;
		}

		// Options are stored and old results cleared before the task starts, because the task
		// reads its options from the project.
		SearchOptions options = buildSearchOptions();
		this.project.setSearchOptions(options);
		this.project.clearSearchResults();

		viewSwitcher.showNext();
		// Binds the results-pane views and creates the adapter if there is none, so both exist
		// before the task is given them.
		initProgressViews(getView());
		searchTask = new SearchTask();
		searchTask.setProject(getProject());
		searchTask.setAdapter(resultsAdapter);
		searchTask.setListener(searchListener);
		// The left label receives progress status and the right label receives the hit count.
		searchTask.setLabels(infoLeftLabel, infoRightLabel);
		searchListener.onSearchStarted();
		searchTask.execute();
	}

	private SearchOptions buildSearchOptions() {
		SearchOptions options = new SearchOptions();
		options.setText(searchInput.getText().toString().trim());
		options.setPattern(buildPattern(options.getText()));
		options.setWholeWords(wholeWordsCheckBox.isChecked());
		options.setMatchAccents(accentsCheckBox.isChecked());
		// Matching ignores case, with Unicode-aware case folding.
		options.setFlags(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return options;
	}

	private boolean isRightToLeft() {
		return this.project.getBookCollection().isRightToLeft();
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);		
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The typed text goes into the pattern unquoted, so any regex syntax in it takes effect. If
	 * the pattern fails to compile, the task searches nothing. Example: "love" with whole words
	 * gives "(^|\s|\()(love)($|\s|\.|,|!|\?|\))", whose three groups SearchTask rebuilds around
	 * the highlight; without whole words it gives "(love)", with one group.
	 */
	private String buildPattern(String s) {
		String format = (wholeWordsCheckBox.isChecked() ? "(^|\\s|\\()(%s)($|\\s|\\.|,|!|\\?|\\))" : "(%s)");
		return String.format(format, s);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		// A search still running or finished in the project reopens straight on the results pane,
		// and the entry views are not bound. One that found nothing shows so again.
		if (getProject().isSearchActive()) {
			viewSwitcher.showNext();
			initProgressViews(rootView);
			if (getProject().getSearchResults().isEmpty()) {
				showNoMatches();
			}
		}
		else {
			// No search state is stored, so the fragment opens on the entry pane.
			initViews(rootView);
		}
		
		return rootView;
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface.  If not, it throws an exception
		try {
			searchListener = (SearchTask.SearchCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SearchCallback");
		}
	}

	/**
	 * The typefaces are loaded first because refreshTheme, called at the end, applies
	 * entryTypeface. For right-to-left text the hint gets a leading space, and the search label
	 * gets spaces on both sides.
	 */
	@SuppressLint("NewApi")
	public void initViews(View view) {
		entryTypeface = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.entry-text");
		buttonTypeface = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.buttons");
		searchInput = (EditText) view.findViewById(R.id.edtSearch);

		String hint = this.getResourceString("Search_Text_Hint");
		if (isRightToLeft()) {
			hint = " " + hint;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// This setter is guarded by a version check.
				searchInput.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
			}
		}
		searchInput.setHint(hint);
		attachEditorAction();
		searchButton = (TextView) view.findViewById(R.id.btnSearch);
		hint = this.getResourceString("Search");
		if (isRightToLeft()) {
			hint = " " + hint + " ";
		}
		searchButton.setText(hint);
		attachSearchClick();
		DisplaySettings ds = getTextStore().getSettings();
		wholeWordsCheckBox = (CheckBox) view.findViewById(R.id.chkWholeWords);
		boolean isChecked = ds.getBoolean("search-whole-words-default");
		// A hidden checkbox keeps this default checked state, so it still affects
		// buildSearchOptions.
		wholeWordsCheckBox.setChecked(isChecked);
		if (!ds.isShown("search-whole-words-show")) {
			wholeWordsCheckBox.setVisibility(View.GONE);
		}
		else {
			wholeWordsCheckBox.setText(this.getResourceString("Search_Match_Whole_Words"));
		}
		accentsCheckBox = (CheckBox) view.findViewById(R.id.chkAccents);
		isChecked = ds.getBoolean("search-accents-default");
		accentsCheckBox.setChecked(isChecked);
		if (!ds.isShown("search-accents-show")) {
			accentsCheckBox.setVisibility(View.GONE);
		}
		else {
			accentsCheckBox.setText(this.getResourceString("Search_Match_Accents"));
		}
		if (getTextStore().isFeatureEnabled("search-input-buttons")) {
			symbolButtonsContainer = (LinearLayout) view.findViewById(R.id.viewButtons);
		}
		this.refreshTheme();
	}

	/**
	 * Can be called with either pane bound, because each view is checked for null. rootView must
	 * already be set, so onCreateView has to run first.
	 */
	public void refreshTheme() {
		if (this.searchInput != null) {
			FontLoader.INSTANCE.applyFont(this.project, this.searchInput, "ui.search.entry-text", this.entryTypeface);
		}
		if (this.searchButton != null) {
			Typeface tf = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.button");
			styleView(this.searchButton, "ui.search.button", tf);
		}
		styleSymbolButtons();
		if (this.progressLabel != null) {
			Typeface tf = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.progress-label");
			FontLoader.INSTANCE.applyFont(this.project, this.progressLabel, "ui.search.progress-label", tf);
		}
		if (this.progressButton != null) {
			Typeface tf = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.progress-button");
			styleView(this.progressButton, "ui.search.progress-button", tf);
		}
		if (this.wholeWordsCheckBox != null || this.accentsCheckBox != null) {
			if (this.wholeWordsCheckBox != null) {
				Typeface tf = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.checkbox");
				FontLoader.INSTANCE.applyFont(this.project, this.wholeWordsCheckBox, "ui.search.checkbox", tf);
			}
			if (this.accentsCheckBox != null) {
				Typeface tf = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.checkbox");
				FontLoader.INSTANCE.applyFont(this.project, this.accentsCheckBox, "ui.search.checkbox", tf);
			}
		}
		// The same background colour is used for the root view and the results list.
		int color = ColorParser.parseColor(getTextStore().getBackgroundColor(), Color.WHITE);
		rootView.setBackgroundColor(color);
		if (audioBarLine1 != null && this.audioBarLine2 != null) {
			String colorKey = getTextStore().getColorThemes().getColor("AudioBarTopLine1Color", getTextStore().getThemeName());
			audioBarLine1.setBackgroundColor(ColorParser.parseColor(colorKey, Color.GRAY));
			colorKey = getTextStore().getColorThemes().getColor("AudioBarTopLine2Color", getTextStore().getThemeName());
			audioBarLine2.setBackgroundColor(ColorParser.parseColor(colorKey, Color.GRAY));
		}
		// The info labels are assumed bound whenever resultsList is, since initProgressViews binds
		// them together.
		if (this.resultsList != null) {
			resultsList.setBackgroundColor(color);
			FontLoader.INSTANCE.applyFont(this.project, this.infoLeftLabel, "ui.search.info-panel", this.infoPanelTypeface);
			FontLoader.INSTANCE.applyFont(this.project, this.infoRightLabel, "ui.search.info-panel", this.infoPanelTypeface);
		}
	}

	/**
	 * Requires initProgressViews to have run, since progressView is used unchecked.
	 */
	public void hideProgress() {
		progressView.setVisibility(View.GONE);		
	}
	
	/**
	 * Reuses the progress panel with the bar hidden. The button label changes away from the cancel
	 * text, which is what cancelSearch checks.
	 */
	public void showNoMatches() {
		progressView.setVisibility(View.VISIBLE);		
		progressBar.setVisibility(View.GONE);
		progressLabel.setText(getResourceString("Search_No_Matches_Found"));
		progressButton.setText(getResourceString("Search_Again_Button"));
	}
	
	protected void cancelSearch() {
		// Only while the button still shows the cancel label is the running task cancelled; after
		// "no matches" it just goes back.
		if (progressButton.getText().equals(getResourceString("Search_Cancel_Button"))) {
			searchTask.cancel(true);
		}
		viewSwitcher.showPrevious();
		// Dropping the adapter makes the next initProgressViews build a new one over the project's
		// results.
		resultsAdapter = null;
		// Rebinds the entry views, because the fragment may have opened on the results pane
		// without binding them.
		initViews(rootView);
	}

	/**
	 * Each VerseGroup becomes one row of buttons. Left-to-right rows are horizontally scrolling
	 * LinearLayouts. Right-to-left rows are RelativeLayouts: the first button is aligned to the
	 * parent's right and each later one is placed left of the previous, so the row reads right to
	 * left.
	 */
	protected void populateSymbolButtons() {
		VerseGroupList symbolGroups = getProject().getConfig().getInputButtons();
		boolean isRTL = isRightToLeft();
		if (symbolGroups != null && symbolButtonsContainer != null) {
			ViewGroup p;
			int margin = dpToPx(2);
			int padding = dpToPx(1);
			int width = getStyleDimensionPixels("ui.search.buttons", "width", 30);
			int height = getStyleDimensionPixels("ui.search.buttons", "height", 35);
			// Buttons are built only while the container is empty, so repeated onStart calls don't
			// add duplicates; they are still restyled each time.
			if (symbolButtonsContainer.getChildCount() == 0) {
				inputSymbols = new ArrayList<VerseText>();
				symbolButtonViews = new ArrayList<TextView>();
				// Ids run from 1 across all groups. Example: groups of 3 and 2 give ids 1 to 5,
				// and button 5 inserts inputSymbols.get(4).
				int btnId = 1;
				for (VerseGroup vg : symbolGroups) {
					if (!isRTL) {
						HorizontalScrollView ls = new HorizontalScrollView(getActivity());
						ls.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						symbolButtonsContainer.addView(ls);
						LinearLayout l = new LinearLayout(getActivity());
						l.setOrientation(LinearLayout.HORIZONTAL);
						ls.addView(l);
						p = l;					
					}
					else {
						p = new RelativeLayout(getActivity());
						p.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						symbolButtonsContainer.addView(p);
					}
					TextButton previous = null;
					for (VerseText vt : vg.getItems()) {
						TextButton b = createSymbolButton(width, height, margin, padding, isRTL);
						b.setText(StringUtils.unescapeText(vt.getSecond()));
						b.setId(btnId++);
						if (isRTL) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
							if (previous == null) {
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							}
							else {
								// Relies on the previous button's id, so ids must be set before
								// the rules are added.
								lp.addRule(RelativeLayout.LEFT_OF, previous.getId());
							}
						}
						p.addView(b);
						attachSymbolClick(b);
						this.inputSymbols.add(vt);
						this.symbolButtonViews.add(b);
						previous = b;
					}
				}
			}
			styleSymbolButtons();
		}
		// The entry typeface is applied even when no symbol buttons exist.
		if (entryTypeface != null) {
			if (searchInput != null) {
				searchInput.setTypeface(entryTypeface);
			}
		}
	}
	

	/**
	 * Every call resets the panel to its searching state: the bar is visible, the label shows the
	 * searching text and the button shows the cancel text. The adapter is created over the
	 * project's result list only when none exists, so reopening the fragment reuses results
	 * already found.
	 */
	@SuppressLint("NewApi")
	public void initProgressViews(View view) {
		infoPanelTypeface = FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "ui.search.info-panel");
		progressView = view.findViewById(R.id.viewProgress);

		progressBar = (ProgressBar) view.findViewById(R.id.barSearchProgress);
		progressBar.setVisibility(View.VISIBLE);
		progressLabel = (TextView) view.findViewById(R.id.lblSearchProgress);
		progressLabel.setText(getResourceString("Search_Searching"));
		progressButton = (TextView) view.findViewById(R.id.btnSearchProgress);
		progressButton.setText(getResourceString("Search_Cancel_Button"));
		attachCancelClick();

		audioBarLine1 = view.findViewById(R.id.viewLineTop1);
		audioBarLine2 = view.findViewById(R.id.viewLineTop2);
		infoLeftLabel = (TextView) view.findViewById(R.id.lblSearchInfoLeft);
		infoRightLabel = (TextView) view.findViewById(R.id.lblSearchInfoRight);
		resultsList = (ListView) view.findViewById(R.id.lstView);
		attachResultClick();
		if (resultsAdapter == null) {
			resultsAdapter = new SearchResultAdapter(getActivity(), getProject(), getProject().getSearchResults());
		}
		resultsList.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Guarded by a version check.
			resultsList.setFastScrollAlwaysVisible(true);
		}
		resultsList.setAdapter(resultsAdapter);
		// Results already present, for example when the fragment is reopened during or after a
		// search, show the stored hit count and hide the progress panel.
		if (this.getProject().getSearchResults().size() > 0) {
			String s = String.format(this.getResourceString("Search_Number_Found"), this.getProject().getSearchOptions().getHits());
			infoRightLabel.setText(s);
			this.hideProgress();
		}
		refreshTheme();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Populate symbol buttons
		if (!getProject().isSearchActive()) {
			// Buttons are built only when the entry pane is shown, since only initViews binds
			// their container.
			this.populateSymbolButtons();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// searchInput is bound only on the entry pane, which is the only case where focus and the
		// keyboard are requested.
		if (!getProject().isSearchActive()) {
			searchInput.setFocusableInTouchMode(true);
			searchInput.requestFocus();
			showKeyboard();
		}
	}


}
