/*
 * Builds a popup where the user picks a book, then a chapter, and optionally a verse, and reports
 * each pick to the hosting activity through OnSelectListener. populateBooks lays out book cells as
 * a grid or a one-column list, and populateChapterList lays out a chapter grid; when the verse
 * selector is enabled, it adds a second pager tab whose verse cells showChapterVerses rebuilds for
 * the chosen chapter. Cell sizes, colors and fonts come from style settings, and rows are filled
 * left to right, or right to left for right-to-left languages. The screen rectangles of the cells
 * are cached in two maps, which touch listeners use to highlight the cell under the finger. The
 * cache is marked invalid whenever cells are rebuilt and is refilled after the next global layout
 * or touch.
 */
package org.renvaren.app.android.scripture.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.FontLoader;
import org.renvaren.app.android.common.popups.BasePopup;
import org.renvaren.app.android.common.components.ObservableScrollView;
import org.renvaren.app.android.common.components.ScrollViewListener;
import org.renvaren.app.android.common.components.TextButton;
import org.renvaren.app.android.common.utils.GraphicsHelper;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.SelectorAdapter;
import org.renvaren.app.android.scripture.audio.FootnoteDialogFragment;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.scripture.model.Language;
import org.renvaren.app.lib.model.PageContent;
import org.renvaren.app.lib.model.Project;

public class SelectorPopup extends BasePopup implements ScrollViewListener {
	/**
	 * Sizes below are in dp; each is passed through dp() or getDimension() before use as pixels.
	 */
	private final int groupGap = 8;
	private final int tinyGap = 6;
	private final int smallGap = 3;
	private final int spacing = 3;
	private final int minCellWidth = 50;
	private final int minCellHeight = 50;
	private final int minIconSize = 30;
	private final int borderWidth = 2;
	private final int dividerWidth = 3;
	private final int minWidth = 50;// same as minCellWidth
	private final int minHeight = 50;
	private final int minChapterHeight = 35;
	private final int thinBorder = 2;
	private final int thickGap = 3;
	/**
	 * Chapter whose verses the second tab lists; showChapterVerses reads it when a verse is
	 * clicked, and a chapter click or populateChapterList sets it.
	 */
	private int selectedChapter = 0;
	/**
	 * Tag of the introduction cell, which a chapter click maps to chapter number 0.
	 */
	private static String introTag = "intro";
	/**
	 * Number of cells per chapter row, found by the fitting loop in populateChapterList and reused
	 * by showChapterVerses for verse rows.
	 */
	private int columns;
	/**
	 * Row height saved for the delayed scroll runnable in populateBooks.
	 */
	private int scrollRowHeight;
	private Project scriptureData;
	/**
	 * Screen rectangles of the cells in bookViews, filled by cacheRects and used for touch
	 * highlighting in the main scroll view.
	 */
	protected Map<TextButton, Rect> bookRects = new HashMap<TextButton, Rect>();
	/**
	 * Screen rectangles of the verse cells in chapterViews; the name is kept although these cells
	 * are verses.
	 */
	protected Map<TextButton, Rect> chapterRects = new HashMap<TextButton, Rect>();
	/**
	 * Cells of the main scroll view: books in the book popup, or the intro and chapter cells in
	 * the chapter popup.
	 */
	protected List<TextButton> bookViews;
	/**
	 * Verse cells of the second tab; this stays null until showChapterVerses has run.
	 */
	protected List<TextButton> chapterViews;
	/**
	 * False after cells are rebuilt, so the next cacheRects call measures them again; true once
	 * the rectangles match the current cells.
	 */
	protected boolean cacheValid;
	private ObservableScrollView mainScrollView;
	private ObservableScrollView secondScrollView;
	private boolean showGlossary;
	/**
	 * Vertical offset of the row holding the current book; 0 means no scroll is needed.
	 */
	private int scrollTarget = 0;
	private int framePadding;// outer margins of the popup frame
	private OnSelectListener listener = null;
	private FragmentManager fragmentManager = null;
	/**
	 * Container for verse rows; only the tabbed chapter layout assigns it.
	 */
	private LinearLayout rowsContainer;
	/**
	 * Pager of the tabbed chapter layout; page 0 holds chapters and page 1 holds verses.
	 */
	private ViewPager pager;
	// callback for book, chapter and verse selections
	public interface OnSelectListener {
		/**
		 * Receives the index of the book in the language's book list, not a book number.
		 */
		void onBookSelected(int index);
		/**
		 * Receives 0 for the introduction cell, or otherwise the chapter number parsed from the
		 * cell's tag.
		 */
		void onChapterSelected(int chapter);
		void selectChapter(int chapter, int verse);
	}

	public SelectorPopup(Activity activity, Project data, View clickedButton) {
		super(activity, data, clickedButton);
		scriptureData = data;
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnSelectListener) activity;
		} 
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectListener");
		}
	}

	/**
	 * Aligns text to the reading side and centers it vertically: RIGHT for right-to-left
	 * languages, otherwise LEFT.
	 */
	@SuppressLint("RtlHardcoded")
	private int getGravity(Language language) {
		int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		if (language.isRightToLeft())
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		return gravity;
	}

	/**
	 * Return on-screen rectangle for view with the given adjustment 
	 * to horizontal coordinates.
	 */
	private Rect getScreenRect(View view, int xOffset) {
		// getLocationOnScreen gives the top-left corner in screen pixels, and the size comes from
		// the view. For example, a view at (120, 400) that is 50 by 50, with xOffset 0, gives left
		// 120, top 400, right 170 and bottom 450.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect rect = new Rect();
		rect.left = location[0] - xOffset;
		rect.top = location[1];
		rect.right = rect.left + view.getWidth();
		rect.bottom = rect.top + view.getHeight();
		return rect;
	}

	/**
	 * Called only from verse clicks, with the chapter shown on the verse tab.
	 */
	private void onSelection(int chapter, int verse) {
		listener.selectChapter(chapter, verse);
	}

	/**
	 * If finger position is within any view and the action is any but lifting the finger,
	 * set its background to "selected" color, else return to normal color. This method
	 * will reset the color, even if it hasn't changed.
	 */
	private void highlightOnTouch(MotionEvent event, 
			ObservableScrollView scrollView, Map<TextButton, Rect> viewRects) {
		// Only down, move and up are handled; other actions such as cancel leave the colors as
		// they are.
		if (event.getAction() == MotionEvent.ACTION_DOWN 
				|| event.getAction() == MotionEvent.ACTION_MOVE 
				|| event.getAction() == MotionEvent.ACTION_UP) {
			// Raw coordinates are screen pixels, the same space as the cached rectangles.
			int x = (int) event.getRawX();
			// if scrolling then add offset
			int y = (int) event.getRawY() + scrollView.getScrollY();
			// Rebuilds the cache only if cacheValid is false, so a touch right after the cells are
			// rebuilt still gets current rectangles.
			cacheRects();
			// Every cell in the map is repainted on each event, so moving the finger clears the
			// cell it left, and lifting the finger clears them all.
			for (Map.Entry<TextButton, Rect> pairs : viewRects.entrySet()) {
				TextButton view = pairs.getKey();
				if (pairs.getValue().contains(x, y) && 
						event.getAction() != MotionEvent.ACTION_UP) {
					view.setBackgroundColor(getHighlightColor());
				} 
				else {
					// restore original color
					view.setBackgroundColor(view.getBackColor());
				}
			}
		}
	}

	/**
	 * On every global layout cacheRects runs, but it does nothing while cacheValid is true, so
	 * only the first layout after cells are rebuilt measures them.
	 */
	private void addLayoutListener(View view) {
		ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				cacheRects();
			}
		});
	}

	/**
	 * The tag holds the book index as text, set in populateBooks. The popup is dismissed before
	 * the listener is told, so the listener may open another popup.
	 */
	private void bindBookClick(TextView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String item = (String) ((TextView) v).getTag();
				int bookNo = StringUtils.parseNumber(item);
				dismiss();
				notifyBook(bookNo);
			}
		});
	}

	/**
	 * The tab text and indicator share one color from the ui.selector.tabs style; Color.parseColor
	 * throws IllegalArgumentException if a style value is not a color.
	 */
	private void styleTabs(PagerSlidingTabStrip tabStrip) {
		if (tabStrip != null) {
			tabStrip.setAllCaps(false);
			String value = getAppSettings().getStyleProperty("ui.selector.tabs", "background-color");
			tabStrip.setBackgroundColor(Color.parseColor(value));
			value = getAppSettings().getStyleProperty("ui.selector.tabs", "color");
			int tabColor = Color.parseColor(value);
			tabStrip.setTextColor(tabColor);
			tabStrip.setIndicatorColor(tabColor);
		}
	}

	/**
	 * This must be set through setFragmentManager before showFootnote, which calls it without a
	 * null check.
	 */
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Chapter cells are stored in bookViews, so they use the book touch handler with
	 * mainScrollView and bookRects.
	 */
	private void bindChapterClick(TextView view) {
		bindBookTouch(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Chapter chapter = null;
				boolean showVerses = false;
				String item = (String) ((TextView) v).getTag();
				int chapterNo;
				// The intro cell carries introTag instead of a number.
				if (item.equals(introTag)) {
					chapterNo = 0;
				} else {
					// Other cells carry chapter.getId(); a tag that is not numeric makes
					// Integer.parseInt throw NumberFormatException.
					chapterNo = Integer.parseInt(item);
				}
				// Chapter 0 skips the lookup and keeps showVerses false, so the intro always goes
				// straight to the listener.
				if (chapterNo > 0) {
					chapter = scriptureData.getCurrentBook().getChapter(chapterNo);
					// The cell stays open on the verse tab only when the verse selector is shown
					// and the chapter is not the introduction. Otherwise the number, including 0
					// for the intro, goes to the listener.
					showVerses = isVerseSelectorShown() && !chapter.isIntroduction();
				}
				// When showVerses is true, the popup stays open and the listener is not called
				// until a verse is chosen.
				if (showVerses) {
					// show the verses of this chapter on the second tab
					selectedChapter = chapterNo;
					// The verse rows are rebuilt before the pager moves, so page 1 already shows
					// this chapter's verses when it comes into view.
					showChapterVerses(chapter);
					pager.setCurrentItem(1, true);
				} else {
					// pass number to caller
					dismiss();
					notifyChapter(chapterNo);
				}
			}
		});
	}

	/**
	 * Verse cells get the verse touch handler, which tests against chapterRects.
	 */
	private void bindVerseClick(TextView view) {
		bindVerseTouch(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String item = (String) ((TextView) v).getTag();
				// The tag is the verse number in Western digits, set in showChapterVerses, even
				// when the cell shows another numeral system.
				int verseNo = StringUtils.parseNumber(item);
				dismiss();
				// selectedChapter holds the chapter whose verses the second tab shows.
				onSelection(selectedChapter, verseNo);
			}
		});
	}

	/**
	 * Returning false lets the click listener still receive the event after the highlight is
	 * painted.
	 */
	private void bindBookTouch(TextView view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				highlightOnTouch(event, mainScrollView, bookRects);
				return false;
			}
		});
	}

	/**
	 * Uses secondScrollView's scroll offset because verse cells live in the second tab.
	 */
	private void bindVerseTouch(TextView view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				highlightOnTouch(event, secondScrollView, chapterRects);
				return false;
			}
		});
	}

	private void notifyBook(int index) {
		listener.onBookSelected(index);
	}

	private void notifyChapter(int index) {
		listener.onChapterSelected(index);
	}
	
	/**
	 * Needs the tabbed layout from populateChapterList, because it writes into rowsContainer and
	 * reads columns and framePadding. It clears the old verse rows and adds one cell per verse,
	 * from the first verse to the end of the last verse's range.
	 */
	private void showChapterVerses(Chapter chapter) {
		ReaderConfig settings = scriptureData.getSettings();
		Book currentBook = scriptureData.getCurrentBook();
		Language language = getLanguage();
		chapterViews = createViewList();
		// For example, a first verse of "1" and a last verse of "30" give 30 cells; if the end is
		// below the start, the loop adds no cells.
		int firstVerse = StringUtils.parseInteger(chapter.getFirstVerse());
		int maximum = StringUtils.parseRangeEnd(chapter.getLastVerse());
		Style verseStyle = settings.getStyle("ui.button.verse-number", language, currentBook);
		int width = getDimension(verseStyle, "width", minWidth);
		int height = getDimension(verseStyle, "height", minHeight);
		int border = dp(thinBorder);
		int divider = dp(dividerWidth);
		int padding = dp(spacing);
		// Each row adds a cell height plus top and bottom borders; with height 50 and border 2
		// that is 54 pixels.
		int increment = height + 2 * border;// cell height + border
		String value = settings.getStyleValue(verseStyle, "background-color");
		int backColor = Color.parseColor(value);
		value = settings.getStyleValue(verseStyle, "color");
		int textColor = Color.BLACK;
		if (StringUtils.hasText(value)) {
			textColor = Color.parseColor(value);
		}
		Typeface font = getDisplayHelper().getTypeface(getContext(), scriptureData, verseStyle);
		int fontSize = verseStyle.getInt("font-size");
		int fontStyle = getDisplayHelper().getTypefaceStyle(scriptureData, verseStyle);
		// Starts from the frame margins, minus the padding counted twice, plus room for the tab
		// strip.
		int popupHeight = framePadding - 2 * padding + getTopMargin();// frame margins and tab strip
		boolean isRightAligned = language.isRightToLeft();
		// createCell gets 1 for right-to-left and 0 for left-to-right.
		int direction = isRightAligned ? 1 : 0;
		int viewNum;
		TextButton chapterBtn = null;
		TextButton previousBtn;
		View lastRow = null;
		int groups = 0;
		// Clears the verse cells from an earlier chapter. The old cells stay in the old
		// chapterViews list only until it is replaced.
		rowsContainer.removeAllViews();
		for (int num = firstVerse; num <= maximum; num++) {
			String code = Integer.toString(num);
			String verseNum = language.getNumerals().lookup(code);
			// A new row starts when there is none yet or when the current one holds columns cells.
			// With 6 columns and 14 verses, that gives rows of 6, 6 and 2, and three increments of
			// height.
			if (lastRow != null && groups != columns) {
				previousBtn = chapterBtn;
			} else {
				if (!isRightAligned) {
					lastRow = new LinearLayout(getContext());
					((LinearLayout) lastRow).setOrientation(LinearLayout.HORIZONTAL);
				} else {
					lastRow = new RelativeLayout(getContext());
					lastRow.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
				}
				rowsContainer.addView(lastRow);
				previousBtn = null;
				popupHeight += increment;
				groups = 0;
			}
			// Ids are offset by 1000, which keeps them apart from chapter cell ids (num + 100);
			// the RelativeLayout LEFT_OF rules find cells by these ids.
			viewNum = (num + 1000);
			chapterBtn = createCell(width, height, border, divider, direction);
			chapterBtn.setId(viewNum);
			chapterBtn.setBackgroundColor(backColor);
			chapterBtn.setTextColor(textColor);
			chapterBtn.setTypeface(font, fontStyle);
			chapterBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			chapterBtn.setText(verseNum);
			chapterBtn.setTag(code);// verse number
			bindVerseClick(chapterBtn);
			// Right-to-left rows are RelativeLayouts: the first cell is pinned to the right edge,
			// and each later cell is placed left of the one before.
			if (isRightAligned) {
				RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams) 
						chapterBtn.getLayoutParams();
				if (previousBtn == null) {
					cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					cellParams.addRule(RelativeLayout.LEFT_OF, previousBtn.getId());
				}
			}
			((ViewGroup) lastRow).addView(chapterBtn);
			chapterViews.add(chapterBtn);
			groups++;
		}
		// Marks the cache stale so the next cacheRects call measures the new verse cells.
		cacheValid = false;
		setScrollHeight(popupHeight);
	}

	/**
	 * Books with a glossary are shown only when the book-show-glossary feature is on; all other
	 * books are always shown.
	 */
	private boolean isBookVisible(Book book) {
		return book.hasGlossary() ? showGlossary : true;
	}

	/**
	 * Turns a group name into a translation key; for example "New Testament" becomes
	 * "Book_Group_New_Testament", and text with no content gives "".
	 */
	private String toGroupKey(String key) {
		if (StringUtils.hasText(key)) {
			key = ("Book_Group_" + key).replace(" ", "_");
		} else {
			key = "";
		}
		return key;
	}

	@SuppressLint({ "RtlHardcoded", "InflateParams" })
	public void populateBooks(boolean isList) {
		ReaderConfig settings = scriptureData.getSettings();
		Book currentBook = scriptureData.getCurrentBook();
		Language language = getLanguage();
		scrollTarget = 0;
		int border = dp(borderWidth);
		int padding = dp(spacing);
		int innerGap = dp(smallGap);
		int width, height;
		int cellWidth;
		int bookColumns;
		int iconWidth;
		// Horizontal space taken by the frame: two group gaps, two tiny gaps, and padding and
		// inner gap on both sides.
		int leftMargin = dp(groupGap) * 2 + dp(tinyGap) * 2 + padding * 2 + innerGap * 2;
		int viewNum;
		Book book;
		TextButton bookBtn = null;
		TextButton previousBtn;
		View lastRow = null;
		int groups = 0;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_select, null);
		LinearLayout detailRows = (LinearLayout) view.findViewById(R.id.rows);
		mainScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
		mainScrollView.setScrollViewListener(this);
		detailRows.setPadding(padding + innerGap, padding, padding + innerGap, padding);
		mainScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		int screenWidth = GraphicsHelper.getScreenWidth(getContext());
		// The popup is at most 800 pixels wide and leaves 20 pixels of the screen free.
		screenWidth = Math.min(screenWidth - 20, 800);
		Style style;
		if (isList) {
			style = settings.getStyle("ui.button.book-list", language);
			height = getDimension(style, "height", minHeight);
			iconWidth = dp(smallGap) * 2;
			// one book per row, filling the popup width
			cellWidth = screenWidth - leftMargin;
			bookColumns = 1;
			width = cellWidth - border * 2;
		} else {
			style = settings.getStyle("ui.button.book-grid", language);
			height = getDimension(style, "height", minHeight);
			width = getDimension(style, "width", minWidth);
			iconWidth = dp(smallGap);
			// layout suited to phone screen width
			cellWidth = border * 2 + width;
			// Uses integer division, so partial cells are dropped. For example, 800 - 60 = 740
			// with cells 104 wide gives 7 columns.
			bookColumns = (int) Math.floor((screenWidth - leftMargin) / cellWidth);
		}
		int popupWidth = leftMargin + cellWidth * bookColumns;// overall width
		// The label is 9dp narrower than the cell.
		int labelWidth = width - dp(9);
		// Vertical frame space before any rows: leftMargin without the two inner gaps, matching
		// the vertical padding set on detailRows.
		int popupHeight = leftMargin - innerGap * 2;
		Style groupTitleStyle = settings.getStyle("ui.text.book-group-title", language);
		int titleHeight = getDimension(groupTitleStyle, "height", minIconSize);
		String lastGroup = "";
		String lastGroupKey = "";
		TextView groupTitle;
		LinearLayout.LayoutParams params;
		bookViews = createViewList();
		cacheValid = false;
		showGlossary = settings.isFeatureEnabled("book-show-glossary");
		// Prefixed to right-to-left titles and list names.
		String rtlChar = " ";
		String languageCode = settings.getLanguageCode();
		// Refreshes the project before its book list and settings are read.
		scriptureData.refresh();
		String value = settings.getStyleValue(style, "background-color");
		int defaultColor = Color.WHITE;
		if (StringUtils.hasText(value)) {
			defaultColor = Color.parseColor(value);
		}
		value = settings.getStyleValue(style, "color");
		int textColor = Color.BLACK;
		if (StringUtils.hasText(value)) {
			textColor = Color.parseColor(value);
		}
		Typeface font = getDisplayHelper().getTypeface(getContext(), scriptureData, style);
		int fontSize = style.getInt("font-size");
		int fontStyle = getDisplayHelper().getTypefaceStyle(scriptureData, style);
		boolean showGroups = settings.isFeatureEnabled("book-group-titles");
		int rowTop = 0;
		boolean titleAdded = false;
		int bookCount = language.getBooks().size();
		boolean isRightAligned = language.isRightToLeft();
		int direction = isRightAligned ? 1 : 0;
		int backColor = defaultColor;
		// Books hidden by isBookVisible take no cell and do not change the group, color or row
		// counters.
		for (int bookIndex = 0; bookIndex < bookCount; bookIndex++) {
			book = language.getBooks().get(bookIndex);
			if (isBookVisible(book)) {
				// draw group divider
				if (showGroups && !book.getGroup().equals(lastGroup)) {
					// A title row is added each time the group changes between visible books, and
					// the next book always starts a new row.
					lastGroup = book.getGroup();
					String groupKey = toGroupKey(lastGroup);
					String groupName = translate(groupKey);
					LinearLayout titleRow = new LinearLayout(getContext());
					titleRow.setOrientation(LinearLayout.HORIZONTAL);
					detailRows.addView(titleRow);
					groupTitle = new TextView(getContext());
					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
					params.setMargins(border, border, border, border);
					groupTitle.setLayoutParams(params);
					applyStyle(groupTitle, groupTitleStyle);
					groupTitle.setGravity(getGravity(language));
					if (isRightAligned) {
						groupName = rtlChar + groupName;
					}
					groupTitle.setText(groupName);
					titleRow.addView(groupTitle);
					lastRow = null;// start new row
					popupHeight += border * 2 + titleHeight;// margins
					titleAdded = true;
				}
				// In grid mode only, a change of group key picks a new background. The key is
				// looked up in the translations as a color value, and a blank key or a missing
				// entry falls back to the style's default. The color then holds for the following
				// books until the key changes again.
				if (!book.getGroupKey().equals(lastGroupKey) && isList == false) {
					lastGroupKey = book.getGroupKey();
					if (StringUtils.isBlank(lastGroupKey)) {
						backColor = defaultColor;
					} else {
						String color = settings.getTranslations().translate(
								book.getGroupKey(), languageCode);
						if (StringUtils.hasText(color)) {
							backColor = Color.parseColor(color);
						} else {
							backColor = defaultColor;
						}
					}
				}
				// Rows fill the same way as in showChapterVerses, with bookColumns as the row
				// limit; list mode has one cell per row.
				if (lastRow != null && groups != bookColumns) {
					previousBtn = bookBtn;
				} else {
					if (!isRightAligned) {
						lastRow = new LinearLayout(getContext());
						((LinearLayout) lastRow).setOrientation(LinearLayout.HORIZONTAL);
					} else {
						lastRow = new RelativeLayout(getContext());
						lastRow.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
					}
					detailRows.addView(lastRow);
					// The row's offset inside the scroll content is the height so far minus the
					// frame space counted at the start. The first row with no title above it gives
					// 0.
					rowTop = popupHeight - leftMargin + innerGap * 2;
					if (titleAdded) {
						rowTop -= border * 2 + titleHeight;// scroll to the group title above this row
					}
					groups = 0;
					popupHeight += border * 2 + height;
					previousBtn = null;
					titleAdded = false;
				}
				// The row offset is kept for the current book; if that book is on the first row,
				// no scroll happens.
				if (book == currentBook) {
					scrollTarget = rowTop;
				}
				// Ids are offset by 100 from the book index and are used by the right-to-left
				// LEFT_OF rules.
				viewNum = bookIndex + 100;
				bookBtn = createCell(width, height, border, iconWidth, direction);
				bookBtn.setId(viewNum);
				bookBtn.setTag(Integer.toString(bookIndex));
				bookBtn.setBackgroundColor(backColor);
				bookBtn.setTextColor(textColor);
				bookBtn.setTypeface(font, fontStyle);
				bookBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				// List cells show the title, falling back to the abbreviation. Grid cells try the
				// name, then the title, then the abbreviation.
				if (isList) {
					bookBtn.setGravity(getGravity(language));
					String bookName = book.getTitle();
					if (StringUtils.isBlank(bookName)) {
						bookName = book.getAbbreviation();
					}
					if (language.isRightToLeft()) {
						bookName = rtlChar + bookName;
					}
					bookBtn.setText(bookName);
				} else {
					String bookName = book.getName();
					if (StringUtils.isBlank(bookName)) {
						bookName = book.getTitle();
					}
					if (StringUtils.isBlank(bookName)) {
						bookName = book.getAbbreviation();
					}
					bookBtn.setText(bookName);
					if (isRightAligned) {
						RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams) bookBtn
								.getLayoutParams();
						if (previousBtn == null) {
							cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						} else {
							cellParams.addRule(RelativeLayout.LEFT_OF, previousBtn.getId());
						}
					}
				}
				GraphicsHelper.setContentWidth(bookBtn, labelWidth);
				// Only grid cells get touch highlighting; list cells get only the click listener.
				if (!isList) {
					bindBookTouch(bookBtn);
				}
				bindBookClick(bookBtn);
				((ViewGroup) lastRow).addView(bookBtn);
				bookViews.add(bookBtn);
				groups++;
			}
		}
		int backgroundColor = getBackgroundColor();
		view.findViewById(R.id.insideView).setBackgroundColor(backgroundColor);
		detailRows.setBackgroundColor(backgroundColor);
		addLayoutListener(detailRows);
		int topPadding = 3;
		showPopup(view, popupWidth, popupHeight, topPadding);
		// Scrolls only when the current book is below the first row.
		if (scrollTarget > 0) {
			scrollRowHeight = height;
			// wait for the layout before scrolling to the current book
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int scrollHeight = mainScrollView.getHeight();
					// Scrolls only if the visible height cannot show the whole target row at
					// scroll position 0.
					if (scrollHeight < scrollTarget + scrollRowHeight) {
						mainScrollView.scrollTo(0, scrollTarget);
					}
				}
			}, 100);
		}
	}

	/**
	 * Tells the base popup which seek bar the font size layout uses.
	 */
	@Override
	protected int getSeekBarId() {
		return R.id.seekBar1;
	}

	@Override
	protected int getFontSizeLayoutId() {
		return R.layout.popup_fontsize;
	}

	@SuppressLint({ "RtlHardcoded", "InflateParams" })
	public void populateChapterList() {
		ReaderConfig settings = scriptureData.getSettings();
		Language language = getLanguage();
		Book currentBook = scriptureData.getCurrentBook();
		Style chapterStyle = settings.getStyle("ui.button.chapter-number", language, currentBook);
		Style introChapterStyle = settings.getStyle("ui.button.chapter-intro", language, currentBook);
		int width = getDimension(chapterStyle, "width", minWidth);
		int height = getDimension(chapterStyle, "height", minHeight);
		int introHeight = getDimension(introChapterStyle, "height", minChapterHeight);
		int border = dp(thinBorder);
		int gap = dp(thickGap);
		int padding = dp(spacing);
		int outerGap = dp(groupGap);
		int otherPadding = dp(thickGap);
		List<Chapter> chapters;
		int viewNum;
		Chapter chapter;
		String chapterNo;
		TextButton chapterBtn = null;
		TextButton previousBtn;
		View lastRow = null;
		int groups = 0;
		int backColor;
		int textColor;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view;
		LinearLayout detailRows;
		// The same check is made again on each chapter click to decide whether that click opens
		// the verse tab.
		boolean hasTabs = isVerseSelectorShown();
		if (hasTabs) {
			// Tabbed layout: rows1 holds chapters, rows2 holds verses, and the tab strip is bound
			// to the pager after styling.
			view = inflater.inflate(R.layout.popup_select_tabs, null);
			detailRows = (LinearLayout) view.findViewById(R.id.rows1);
			rowsContainer = (LinearLayout) view.findViewById(R.id.rows2);
			mainScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView1);
			mainScrollView.setScrollViewListener(this);
			secondScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView2);
			secondScrollView.setScrollViewListener(this);
			pager = (ViewPager) view.findViewById(R.id.pager);
			PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view
					.findViewById(R.id.tabs);
			styleTabs(tabStrip);
			SelectorAdapter selectorAdapter = new SelectorAdapter(view);
			pager.setAdapter(selectorAdapter);
			tabStrip.setViewPager(pager);
		} else {
			view = inflater.inflate(R.layout.popup_select, null);
			detailRows = (LinearLayout) view.findViewById(R.id.rows);
			mainScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
			mainScrollView.setScrollViewListener(this);
		}
		detailRows.setPadding(padding + otherPadding, padding, padding + otherPadding, padding);
		if (rowsContainer != null) {
			// does not exist for tabless layout
			rowsContainer.setPadding(padding + otherPadding, padding, padding + otherPadding,
					padding);
		}
		mainScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// With hide-empty-chapters on, only the book's non-empty chapters get cells.
		if (settings.isFeatureEnabled("hide-empty-chapters")) {
			chapters = currentBook.getNonEmptyChapters();
		} else {
			chapters = currentBook.getChapters();
		}
		// the introduction (chapter 0) has its own cell above the grid
		chapters = new ArrayList<Chapter>(chapters);
		// The list is copied first, so removing chapter 0 does not change the book's own list; the
		// intro gets its own cell only when hasIntro is true.
		chapters.remove(currentBook.getChapter(0));
		// framePadding is also read by showChapterVerses to size the verse tab.
		framePadding = outerGap * 2 + dp(tinyGap) * 2 + padding * 2 + otherPadding * 2;
		// Limits are 97% of the screen width and 80% of the screen height, in pixels.
		int maxWidth = (int) (GraphicsHelper.getScreenWidth(getContext()) * 0.97);
		int maxHeight = (int) (GraphicsHelper.getScreenHeight(getContext()) * 0.8);
		int increment = height + 2 * border;// cell height + border
		int introIncrement = introHeight + 2 * border;// cell height + border
		// increase columns to fit popup to vertical layout
		columns = 5;
		int testHeight;
		int testWidth;
		boolean isDone = false;
		while (isDone == false) {
			// For example, 50 chapters at 5 columns need 10 rows; if 10 increments plus
			// framePadding exceed maxHeight, 6 columns are tried with 9 rows, and so on.
			testHeight = (int) Math.ceil((double) chapters.size() / columns) * increment + framePadding;
			testWidth = framePadding + (border * 2 + width) * columns;
			if (currentBook.hasIntro()) {
				testHeight += introIncrement;
			}
			if (testHeight > maxHeight) {
				// Another column is added only while one more cell still fits inside maxWidth;
				// otherwise the grid is taller than maxHeight and the popup scrolls.
				if (testWidth < maxWidth - (border * 2 + width)) {
					columns++;
				} else {
					isDone = true;
				}
			} else {
				isDone = true;
			}
		}
		groups = 0;
		bookViews = createViewList();
		cacheValid = false;
		// Vertical frame space; the horizontal extra padding is left out.
		int popupHeight = framePadding - otherPadding * 2;
		int popupWidth = framePadding + (border * 2 + width) * columns;
		if (currentBook.hasIntro()) {
			// add top row for chapter introduction
			LinearLayout introRow = new LinearLayout(getContext());
			introRow.setOrientation(LinearLayout.HORIZONTAL);
			detailRows.addView(introRow);
			// Equals columns times (width + 2 borders) minus 2 borders, so with the intro cell's
			// own borders it spans a full chapter row.
			int introWidth = 2 * border * (columns - 1) + columns * width;
			popupHeight += introIncrement;
			TextButton introButton = createCell(introWidth, introHeight, border, gap, 0);
			String value = settings.getStyleValue(introChapterStyle, "background-color");
			introButton.setBackgroundColor(Color.parseColor(value));
			value = settings.getStyleValue(introChapterStyle, "color");
			textColor = Color.BLACK;
			if (StringUtils.hasText(value)) {
				textColor = Color.parseColor(value);
			}
			introButton.setTextColor(textColor);
			applyStyle(introButton, introChapterStyle);
			introButton.setText(translate("Chapter_Introduction_Title"));
			introButton.setTag(introTag);
			bindChapterClick(introButton);
			introRow.addView(introButton);
			// Added to bookViews so the intro cell gets highlight rectangles like the chapter
			// cells.
			bookViews.add(introButton);
		}
		String value = settings.getStyleValue(chapterStyle, "background-color");
		backColor = Color.parseColor(value);
		value = settings.getStyleValue(chapterStyle, "color");
		textColor = Color.BLACK;
		if (StringUtils.hasText(value)) {
			textColor = Color.parseColor(value);
		}
		Typeface font = getDisplayHelper().getTypeface(getContext(), scriptureData, chapterStyle);
		int fontSize = chapterStyle.getInt("font-size");
		int fontStyle = getDisplayHelper().getTypefaceStyle(scriptureData, chapterStyle);
		boolean isRightAligned = language.isRightToLeft();
		int direction = isRightAligned ? 1 : 0;
		for (int num = 0; num < chapters.size(); num++) {
			chapter = chapters.get(num);
			// The id becomes the tag that bindChapterClick parses into the chapter number.
			chapterNo = chapter.getId();
			String chapterName;
			if (chapter.hasAltName()) {
				// substitute alternate chapter name
				chapterName = chapter.getAltName();
			} else {
				// The shown label uses the language's numerals, while the tag keeps the id.
				chapterName = language.getNumerals().lookup(chapterNo);
			}
			if (lastRow != null && groups != columns) {
				previousBtn = chapterBtn;
			} else {
				if (!isRightAligned) {
					lastRow = new LinearLayout(getContext());
					((LinearLayout) lastRow).setOrientation(LinearLayout.HORIZONTAL);
				} else {
					lastRow = new RelativeLayout(getContext());
					lastRow.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
				}
				detailRows.addView(lastRow);
				popupHeight += increment;
				previousBtn = null;
				groups = 0;
			}
			// The index in the filtered list, not the chapter number, sets the id, so ids stay
			// unique.
			viewNum = num + 100;
			chapterBtn = createCell(width, height, border, gap, direction);
			chapterBtn.setId(viewNum);
			chapterBtn.setBackgroundColor(backColor);
			chapterBtn.setTextColor(textColor);
			chapterBtn.setTypeface(font, fontStyle);
			chapterBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			chapterBtn.setText(chapterName);
			chapterBtn.setTag(chapterNo);
			bindChapterClick(chapterBtn);
			if (isRightAligned) {
				RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams) chapterBtn
						.getLayoutParams();
				if (previousBtn == null) {
					cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					cellParams.addRule(RelativeLayout.LEFT_OF, previousBtn.getId());
				}
			}
			((ViewGroup) lastRow).addView(chapterBtn);
			bookViews.add(chapterBtn);
			groups++;
		}
		// Prefills the verse tab so it is ready before any chapter is clicked.
		if (hasTabs) {
			Chapter currentChapter = scriptureData.getCurrentChapter();
			// without a current chapter use the book's default chapter
			if (currentChapter == null)
				currentChapter = currentBook.getDefaultChapter();
			selectedChapter = currentChapter.getNumber();
			showChapterVerses(currentChapter);
			// increase height to make room for tabs
			popupHeight += getTopMargin();
		}
		int backgroundColor = getBackgroundColor();
		view.findViewById(R.id.insideView).setBackgroundColor(backgroundColor);
		detailRows.setBackgroundColor(backgroundColor);
		addLayoutListener(detailRows);
		int topPadding = 3;
		// The width is capped to the screen limit, while the height is the summed rows, which may
		// exceed maxHeight when the column loop stopped on width.
		showPopup(view, Math.min(maxWidth, popupWidth), popupHeight, topPadding);
	}

	/**
	 * A missing, zero or negative style value falls back to the default. The result is always
	 * converted by dp, so a width of 50 becomes dp(50) pixels.
	 */
	protected int getDimension(Style style, String key, int defaultValue) {
		String value = style.getString(key);
		int size = StringUtils.parseInteger(value);
		if (size <= 0) {
			size = defaultValue;
		}
		return dp(size);
	}

	/**
	 * Any dialog fragment tagged "popup" is removed in the same transaction that shows the new
	 * one, and the transaction goes on the back stack so Back closes the note.
	 */
	public void showFootnote(String noteNum, PageContent pageContent) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("popup");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		String value = scriptureData.getSettings().getStyleProperty(
				"body.footnote", "background-color");
		int color = Color.parseColor(value);
		FootnoteDialogFragment newFragment = FootnoteDialogFragment.newInstance(noteNum, color);
		newFragment.setPageContent(pageContent);
		newFragment.show(ft, "popup");
	}

	private Language getLanguage() {
		return scriptureData.getLanguage();
	}

	private ArrayList<TextButton> createViewList() {
		return new ArrayList<TextButton>();
	}

	private FontLoader getDisplayHelper() {
		return FontLoader.INSTANCE;
	}

	/**
	 * Requires three things: enabled settings, the show-verse-selector flag, and a current book
	 * that allows verse selection.
	 */
	private boolean isVerseSelectorShown() {
		ReaderConfig settings = scriptureData.getSettings();
		boolean show = false;
		if (settings.isEnabled()) {
			show = settings.getSettings().getBoolean("show-verse-selector");
			if (show) {
				show = scriptureData.getCurrentBook().isVerseSelectable();
			}
		}
		return show;
	}

	/**
	 * Height reserved for the tab strip, added to the popup height of the tabbed layout.
	 */
	private int getTopMargin() {
		return dp(48);
	}

	/**
	 * Cache rectangles for all buttons. This occurs when the buttons are created or when the
	 * layout has changed.
	 */
	private void cacheRects() {
		if (cacheValid == false) {
			// cache rectangles
			bookRects.clear();
			for (TextButton button : bookViews) {
				Rect rect = getScreenRect(button, 0);
				bookRects.put(button, rect);
			}
			// second set of buttons is not always displayed
			if (chapterViews != null) {
				chapterRects.clear();
				for (TextButton button : chapterViews) {
					// Verse rectangles are shifted left by the second scroll view's left position
					// within its parent.
					Rect rect = getScreenRect(button, secondScrollView.getLeft());
					chapterRects.put(button, rect);
				}
			}
			cacheValid = true;
		}
	}

	/**
	 * Only vertical scrolling of the main scroll view clears highlights; the verse tab's
	 * highlights and the cached rectangles are left as they are.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// when scrolling events occur, adjust buttons that possibly have been highlighted
		if (scrollView == mainScrollView && y != oldy) {
			// always clear highlight for books
			for (Map.Entry<TextButton, Rect> pairs : bookRects.entrySet()) {
				TextButton view = pairs.getKey();
				view.setBackgroundColor(view.getBackColor());
			}
		}
	}
}
