/*
 * Runs the reading screen around the project's current book, chapter and verse. startReading
 * restores the last book and chapter kept in audio storage, then showPanes builds one ViewPager
 * for each pane collection, each paging the current book's title page and chapters. Pager swipes
 * and the selector, contents, search, song and audio callbacks change that shared state and then
 * rebuild or move the pagers. ChapterPage fragments join the pages list when attached and leave it
 * on onFragmentDestroyed; font size, theme, highlighting and editing are pushed through that list.
 * Nothing is shown or offered in the menu until started is set.
 */
package org.renvaren.app.android.scripture;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.common.ActivityDelegate;
import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.components.OnFontSizeChangedListener;
import org.renvaren.app.android.common.components.OnScreenTapListener;
import org.renvaren.app.android.common.components.OnTextChangedListener;
import org.renvaren.app.android.common.dialog.ImageViewerDialog;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.audio.ChapterPage;
import org.renvaren.app.android.scripture.audio.ContentsFragment;
import org.renvaren.app.android.scripture.audio.FootnoteDialogFragment;
import org.renvaren.app.android.scripture.audio.ListeningFragmentBase;
import org.renvaren.app.android.scripture.audio.ScriptureHost;
import org.renvaren.app.android.scripture.audio.SearchFragment;
import org.renvaren.app.android.scripture.audio.SearchTask;
import org.renvaren.app.android.scripture.audio.SongListFragment;
import org.renvaren.app.android.scripture.audio.SongPagerFragment;
import org.renvaren.app.android.scripture.layouts.LayoutDialogFragment;
import org.renvaren.app.android.scripture.playback.AudioDownloadFragment;
import org.renvaren.app.android.scripture.playback.AudioEventListener;
import org.renvaren.app.android.scripture.playback.AudioStorage;
import org.renvaren.app.android.scripture.playback.PlaybackController;
import org.renvaren.app.android.scripture.popups.SelectorPopup;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.PageContent;
import org.renvaren.app.lib.model.Project;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.model.Song;
import org.renvaren.app.lib.model.SongOrder;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.scripture.contents.ContentLink;

/**
 * The reading screen: the pages of the current book in one or two panes, and from its menu the
 * selector, contents, search, layouts, songs, font size, colour themes, audio, the editor and the
 * settings. It is the listener that every fragment of the app reports to.
 */
public class ScriptureActivity extends BaseActivity implements
	ListeningFragmentBase.OnFragmentDestroyedListener,
	ListeningFragmentBase.OnNeedToReloadLibraryListener,
	OnScreenTapListener, OnFontSizeChangedListener, OnTextChangedListener,
	ChapterPage.OnScrollPositionChangedListener, ChapterPage.OnPageLoadedListener,
	ChapterPage.OnVerseSelectedListener, ChapterPage.OnLayoutListener,
	FootnoteDialogFragment.OnPopupLinkListener, AudioEventListener,
	SelectorPopup.OnSelectListener, ContentsFragment.OnContentsMenuListener,
	SearchTask.SearchCallback, SongListFragment.OnSongSelectedListener
{
	/**
	 * Menu item ids; ids MENU_THEME to MENU_THEME + 2 (7, 8, 9) go to the three themes, so
	 * MENU_AUDIO starts at 10.
	 */
	static final int MENU_BOOKS = 1;
	static final int MENU_CONTENTS = 2;
	static final int MENU_SEARCH = 3;
	static final int MENU_LAYOUT = 4;
	static final int MENU_SONGS = 5;
	static final int MENU_FONT_SIZE = 6;
	static final int MENU_THEME = 7;
	static final int MENU_AUDIO = 10;
	static final int MENU_EDIT = 11;
	static final int MENU_SETTINGS = 12;
	static final int MENU_GENERATE_CODE = 13;
	static final int MENU_SONGS_BY_TITLE = 14;
	static final int MENU_SONG_PAGES = 15;
	static final int MENU_INSERT_VERSE = 20;
	static final int MENU_INSERT_FOOTNOTE = 21;
	/**
	 * Stored in preferences under "color-theme" and used to build title keys such as
	 * "Menu_Color_Dark".
	 */
	static final String[] THEMES = { "Normal", "Sepia", "Dark" };

	private Project project;
	/**
	 * Set only by startReading; onResume, onStop and onCreateOptionsMenu do nothing until then.
	 */
	private boolean started = false;
	/**
	 * Set by onTextChanged and cleared on each edit-mode toggle; open editors are closed on
	 * leaving edit mode only while it is set.
	 */
	private boolean textChanged = false;
	/**
	 * Attached ChapterPage fragments from every pane, added in onAttachFragment and removed in
	 * onFragmentDestroyed.
	 */
	private final List<ChapterPage> pages = new ArrayList<ChapterPage>();
	private final List<ViewPager> pagers = new ArrayList<ViewPager>();
	/**
	 * Collection id of each pane, index for index with pagers; more than one entry turns on scroll
	 * syncing between panes.
	 */
	private final List<String> paneCollections = new ArrayList<String>();

	/**
	 * The pages of the current book in one collection: the title page, if the book has one,
	 * then its chapters.
	 */
	class ChapterPagerAdapter extends FragmentStatePagerAdapter
	{
		private final String collectionId;
		private final int paneIndex;

		ChapterPagerAdapter(FragmentManager manager, String collectionId, int paneIndex)
		{
			super(manager);
			this.collectionId = collectionId;
			this.paneIndex = paneIndex;
		}

		@Override
		public Fragment getItem(int position)
		{
			// The position is passed on as it is: 0 is the title page when the book has one,
			// otherwise the first chapter.
			return ChapterPage.newInstance(project.getCurrentBook().getId(), collectionId, position, paneIndex);
		}

		@Override
		public int getCount()
		{
			Book book = project.getCurrentBook();
			// For example, 21 chapters plus a title page gives 22 pages; with hide-empty-chapters
			// on, only non-empty chapters count.
			return getChapters(book).size() + (book.hasTitlePage() ? 1 : 0);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// The adapter reads the current book on every call, so every page is reported as
			// changed and rebuilt rather than matched to an old position.
			return POSITION_NONE;
		}
	}

	private ScriptureApplication getScriptureApplication()
	{
		return (ScriptureApplication)getApplicationContext();
	}

	private List<Chapter> getChapters(Book book)
	{
		// getCount, getCurrentPageIndex and onPageSelectedInPane all use this list, so page
		// positions and chapters agree.
		return project.getConfig().isFeatureEnabled("hide-empty-chapters") ? book.getNonEmptyChapters() : book.getChapters();
	}

	/**
	 * Start reading, once the access checks have let the app go on.
	 */
	private void startReading()
	{
		started = true;
		getPlayback().setListener(this);
		AudioStorage storage = ScriptureApp.INSTANCE.getAudioStorage();
		// Null when no last book is stored or the id is unknown; the project's current book is
		// then kept.
		Book last = project.getDefaultCollection().getBook(storage.getLastBookId());
		if (last != null)
		{
			ScriptureApp.INSTANCE.loadBook(last);
			project.setCurrentBook(last);
			project.setCurrentChapter(last.getChapter(storage.getLastChapterNumber()));
		}
		setTitle(project.getConfig().getAppName());
		showPanes();
		// Rebuilds the menu, which onCreateOptionsMenu left empty before started was set.
		invalidateOptionsMenu();
	}

	/**
	 * Lay out the reading panes of the current layout: one pager a collection.
	 */
	private void showPanes()
	{
		LinearLayout container = (LinearLayout)findViewById(R.id.panes);
		container.removeAllViews();
		// The old pages go with their pagers.
		for (ViewPager pager : pagers)
			pager.setAdapter(null);
		pagers.clear();
		paneCollections.clear();
		// The current book is loaded, then the book with the same id in each pane collection.
		ScriptureApp.INSTANCE.loadBook(project.getCurrentBook());
		LayoutType layout = project.getConfig().getCurrentLayout();
		List<String> ids = project.getPaneCollectionIds(layout);
		// Verse by verse shows the chosen collections' verses in turn, in one pane.
		paneCollections.addAll(layout == LayoutType.VERSE_BY_VERSE ? ids.subList(0, 1) : ids);
		for (String id : ids)
			ScriptureApp.INSTANCE.loadBook(project.getCollection(id).getBook(project.getCurrentBook().getId()));
		// Two-pane layout in portrait stacks the panes; otherwise they sit side by side, each with
		// weight 1 so they share the space equally.
		setSplitView(layout == LayoutType.TWO_PANE && isPortrait());
		container.setOrientation(isSplitView() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		for (int pane = 0; pane < paneCollections.size(); pane++)
		{
			ViewPager pager = new ViewPager(this);
			// Each pager gets its own id, since a fragment pager adapter places its pages in the
			// container with that id.
			pager.setId(View.generateViewId());
			pager.setAdapter(new ChapterPagerAdapter(getSupportFragmentManager(), paneCollections.get(pane), pane));
			// Jumps without animation to the page of the current chapter.
			pager.setCurrentItem(getCurrentPageIndex(), false);
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					onPageSelectedInPane(position);
				}
			});
			container.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			pagers.add(pager);
		}
		// The reference host is replaced on each rebuild.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.reference, ScriptureHost.newInstance(1)).commit();
	}

	/**
	 * The page that shows the project's current chapter (the title page when there is none).
	 */
	private int getCurrentPageIndex()
	{
		Book book = project.getCurrentBook();
		int index = getChapters(book).indexOf(project.getCurrentChapter());
		// Worked cases: with a title page and chapter index 2 the result is 2 + 1 = 3; without one
		// it is 2. A missing chapter (index -1) gives 0 either way: the title page, or else the
		// first chapter.
		return Math.max(index, -1) + (book.hasTitlePage() ? 1 : 0) + (index < 0 && !book.hasTitlePage() ? 1 : 0);
	}

	private void onPageSelectedInPane(int position)
	{
		Book book = project.getCurrentBook();
		// The inverse of getCurrentPageIndex: with a title page, position 0 gives index -1, and
		// the chapter becomes null; a position past the list also gives null.
		int index = position - (book.hasTitlePage() ? 1 : 0);
		List<Chapter> chapters = getChapters(book);
		project.setCurrentChapter(index >= 0 && index < chapters.size() ? chapters.get(index) : null);
		project.setCurrentVerseId(null);
		// Moving another pager fires its own listener, which re-enters this method with the same
		// position; the check stops that once every pager is there.
		for (ViewPager pager : pagers)
		{
			if (pager.getCurrentItem() != position)
				pager.setCurrentItem(position, false);
		}
		// Refreshes the reference host for the newly selected chapter.
		onPageLoaded();
	}

	/**
	 * Show a chapter of the current book, and scroll to a verse of it.
	 */
	private void showChapter(Chapter chapter, String verseId)
	{
		// The overlaid screen is closed before the panes are rebuilt; a null chapter opens the
		// title page or the first chapter.
		closeScreen();
		project.setCurrentChapter(chapter);
		project.setCurrentVerseId(verseId);
		project.getState().setHighlightPending(verseId != null);
		showPanes();
	}

	/**
	 * Show the chapter and verse a reference names, as "JHN.3.16".
	 */
	private void showReference(String reference)
	{
		// For "JHN.3.16" the range names book JHN, start 3 and first 16, giving
		// showChapter(chapter 3, "16"); without a verse part the verse is null. An unknown book
		// does nothing.
		Range range = new Range(reference);
		BookCollection collection = project.getDefaultCollection();
		Book book = collection.getBook(range.getName());
		if (book != null)
		{
			project.setCurrentBook(book);
			ScriptureApp.INSTANCE.loadBook(book);
			showChapter(book.getChapter(range.getStart()),
				range.hasFirst() ? Integer.toString(range.getFirst()) : null);
		}
	}

	/**
	 * Show a screen (contents, search, songs) over the reading panes.
	 */
	private void showScreen(Fragment fragment)
	{
		// The container is made visible before the fragment is placed in it.
		findViewById(R.id.screen).setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(R.id.screen, fragment).commit();
	}

	/**
	 * Show the songs of the songs book as a list in the order given.
	 */
	private void showSongs(SongOrder order)
	{
		Book songs = project.getSongBook();
		// The song book is loaded before its list is built.
		ScriptureApp.INSTANCE.loadBook(songs);
		showScreen(SongListFragment.newInstance(project, songs.getId(), order));
	}

	private void closeScreen()
	{
		Fragment screen = getSupportFragmentManager().findFragmentById(R.id.screen);
		if (screen != null)
		{
			getSupportFragmentManager().beginTransaction().remove(screen).commit();
			// Runs the removal at once, so a following showPanes or new screen does not meet the
			// old fragment.
			getSupportFragmentManager().executePendingTransactions();
		}
		// Hidden even when no fragment was in it.
		findViewById(R.id.screen).setVisibility(View.GONE);
	}

	private void showPopup(String html)
	{
		int background = ColorParser.parseColor(project.getConfig().getStyleProperty("popup", "background-color"), Color.WHITE);
		FootnoteDialogFragment.newInstance(html, background).show(getSupportFragmentManager(), "popup");
	}

	/**
	 * Like the popup above, but the dialog also gets the page content the note came from.
	 */
	private void showPopup(String html, PageContent content)
	{
		FootnoteDialogFragment dialog = FootnoteDialogFragment.newInstance(html,
			ColorParser.parseColor(project.getConfig().getStyleProperty("popup", "background-color"), Color.WHITE));
		dialog.setPageContent(content);
		dialog.show(getSupportFragmentManager(), "popup");
	}

	private PlaybackController getPlayback()
	{
		return getScriptureApplication().getPlaybackController();
	}

	/* (non-Javadoc)
	 * @see android.support.v7.app.AppCompatActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		project = getScriptureApplication().getProject();
		setProject(project);
		// If either check fails, startReading waits for onAccessGranted; checkExpiration runs in
		// both cases.
		if (verifyLicense() && checkAccessRestrictions())
			startReading();
		checkExpiration();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applied on each return, so changes made on the settings screen take effect.
		if (started)
			applySettings();
	}

	/**
	 * Apply the colour theme and text size that the settings hold to the config and the pages.
	 */
	private void applySettings()
	{
		ReaderConfig config = project.getConfig();
		// Preferences override the config; when a key is unset, the config's current value is
		// kept. The font size is stored as a string.
		config.setColorTheme(getPreferences().getString("color-theme", config.getThemeName()));
		config.setFontSize(Integer.parseInt(getPreferences().getString("font-size", Integer.toString(config.getFontSize()))));
		for (ChapterPage page : pages)
		{
			page.applyTheme();
			page.syncFontSize();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves the book and chapter that startReading reads back next time.
		if (started)
			ScriptureApp.INSTANCE.getAudioStorage().setLastChapter(project.getCurrentBook(), project.getCurrentChapter());
	}

	@Override
	protected ActivityDelegate createAppDelegate()
	{
		return new ActivityDelegate(this)
		{
			@Override
			public void stop()
			{
				// Stopping through the delegate stops playback.
				getPlayback().stop();
			}
		};
	}

	@Override
	protected void onAccessGranted()
	{
		startReading();
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		if (fragment instanceof ChapterPage)
			pages.add((ChapterPage)fragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false shows no menu before reading has started.
		if (!started)
			return false;
		setMenuTitle(menu.add(0, MENU_BOOKS, 0, ""), "Menu_Books", null);
		setMenuTitle(menu.add(0, MENU_CONTENTS, 0, ""), "Menu_Contents", null);
		setMenuTitle(menu.add(0, MENU_SEARCH, 0, ""), "Menu_Search", null);
		setMenuTitle(menu.add(0, MENU_LAYOUT, 0, ""), "Menu_Layout", null);
		setMenuTitle(menu.add(0, MENU_SONGS, 0, ""), "Menu_Songs", null);
		setMenuTitle(menu.add(0, MENU_SONGS_BY_TITLE, 0, ""), "Menu_Songs_By_Title", null);
		setMenuTitle(menu.add(0, MENU_SONG_PAGES, 0, ""), "Menu_Song_Pages", null);
		setMenuTitle(menu.add(0, MENU_FONT_SIZE, 0, ""), "Menu_Text_Size", null);
		for (int i = 0; i < THEMES.length; i++)
			setMenuTitle(menu.add(0, MENU_THEME + i, 0, ""), "Menu_Color_" + THEMES[i], null);
		// The label follows the playback state; MENU_AUDIO rebuilds the menu after toggling.
		setMenuTitle(menu.add(0, MENU_AUDIO, 0, ""), getPlayback().isPlaying() ? "Menu_Audio_Pause" : "Menu_Audio_Play", null);
		setMenuTitle(menu.add(0, MENU_EDIT, 0, ""), project.isEditMode() ? "Menu_Edit_Save" : "Menu_Edit", null);
		if (project.isEditMode())
		{
			setMenuTitle(menu.add(0, MENU_INSERT_VERSE, 0, ""), "Menu_Insert_Verse", null);
			setMenuTitle(menu.add(0, MENU_INSERT_FOOTNOTE, 0, ""), "Menu_Insert_Footnote", null);
		}
		// Settings appear only when a settings class exists, and code generation only when
		// checkAccessCode is true.
		if (getSettingsClass() != null)
			setMenuTitle(menu.add(0, MENU_SETTINGS, 0, ""), "Menu_Settings", null);
		if (checkAccessCode())
			setMenuTitle(menu.add(0, MENU_GENERATE_CODE, 0, ""), "Menu_Generate_Code", null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The panes view is the anchor the selector popups drop below.
		View anchor = findViewById(R.id.panes);
		switch (id)
		{
			case MENU_BOOKS:
				SelectorPopup selector = new SelectorPopup(this, project, anchor);
				selector.setFragmentManager(getSupportFragmentManager());
				selector.populateBooks(false);
				return true;
			case MENU_CONTENTS:
				ContentsFragment contents = ContentsFragment.newInstance(project.getContents().getFirstScreenId());
				showScreen(contents);
				// Attaches the contents fragment now, so restoreScreen runs on a fragment in
				// place.
				getSupportFragmentManager().executePendingTransactions();
				contents.restoreScreen();
				return true;
			case MENU_SEARCH:
				// Asked for again while the search screen shows, the search starts afresh.
				if (getSupportFragmentManager().findFragmentById(R.id.screen) instanceof SearchFragment)
					project.setSearchOptions(null);
				showScreen(new SearchFragment());
				return true;
			case MENU_LAYOUT:
				onConfigButtonClicked();
				return true;
			case MENU_SONGS:
				showSongs(SongOrder.BOOK_ORDER);
				return true;
			case MENU_SONGS_BY_TITLE:
				showSongs(SongOrder.BY_SONG_TITLE);
				return true;
			case MENU_SONG_PAGES:
				showScreen(SongPagerFragment.newInstance(project.getSongBook().getId()));
				return true;
			case MENU_FONT_SIZE:
				new SelectorPopup(this, project, anchor).showFontSizePopup();
				return true;
			case MENU_AUDIO:
				if (getPlayback().isPlaying())
					getPlayback().pause();
				else
					getPlayback().play();
				invalidateOptionsMenu();
				return true;
			case MENU_EDIT:
				// Leaving edit mode with changes closes each open editor first; then the mode
				// flips, the flag clears and the panes are rebuilt for the new mode.
				for (ChapterPage page : new ArrayList<ChapterPage>(pages))
				{
					if (project.isEditMode() && textChanged && page.getEditorHelper() != null)
						page.closeEditor();
				}
				project.setEditMode(!project.isEditMode());
				textChanged = false;
				showPanes();
				invalidateOptionsMenu();
				return true;
			case MENU_INSERT_VERSE:
			case MENU_INSERT_FOOTNOTE:
				// Into the editor of the page that shows it; a footnote gets the cursor inside it.
				for (ChapterPage page : pages)
				{
					// Only pages with an open editor get the text, and each of them does; the
					// second argument is true only for a verse.
					if (page.getEditorHelper() != null)
						page.insertText(id == MENU_INSERT_VERSE ? "\\v " : "\\f + \\f*", id == MENU_INSERT_VERSE);
				}
				return true;
			case MENU_SETTINGS:
				startActivity(new Intent(this, getSettingsClass()));
				return true;
			case MENU_GENERATE_CODE:
				showGenerateCodeDialog();
				return true;
			default:
				// Theme ids map to THEMES by offset: id 8 gives "Sepia". The choice is saved, then
				// applied to every page.
				if (id >= MENU_THEME && id < MENU_THEME + THEMES.length)
				{
					getPreferences().edit().putString("color-theme", THEMES[id - MENU_THEME]).commit();
					applySettings();
					return true;
				}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an overlaid screen first, and leaves the activity only when none is shown.
		if (findViewById(R.id.screen).getVisibility() == View.VISIBLE)
			closeScreen();
		else
			super.onBackPressed();
	}

	@Override
	public void onFragmentDestroyed(ListeningFragmentBase fragment)
	{
		// A fragment that is not in the list leaves it unchanged.
		pages.remove(fragment);
	}

	@Override
	public void onNeedToReloadLibrary()
	{
		// The project is reloaded and handed to the base class again.
		getScriptureApplication().loadProject();
		project = getScriptureApplication().getProject();
		setProject(project);
	}

	@Override
	public void onScreenTap()
	{
		// Each page's text is toggled on its own.
		for (ChapterPage page : pages)
		{
			if (page.isTextHidden())
				page.showText();
			else
				page.hideText();
		}
	}

	@Override
	public void onScreenDoubleTap()
	{
		if (isStatusBarVisible())
			enterFullscreen();
		else
			exitFullscreen();
	}

	@Override
	public void onFontSizeChanged()
	{
		getPreferences().edit().putString("font-size", Integer.toString(project.getConfig().getFontSize())).commit();
		for (ChapterPage page : pages)
			page.syncFontSize();
	}

	@Override
	public void onTextChanged()
	{
		textChanged = true;
	}

	@Override
	public void onScrollPositionChanged(org.renvaren.app.lib.timing.Progress position, String collectionId)
	{
		// With more than one pane, the resumed pages of the other collections scroll to the
		// position of the page that moved.
		if (position != null && paneCollections.size() > 1)
		{
			for (ChapterPage page : pages)
			{
				if (page.isResumed() && !collectionId.equals(page.getArguments().getString("book-collection-id")))
					page.scrollToPosition(position);
			}
		}
	}

	@Override
	public void onPageLoaded()
	{
		Fragment host = getSupportFragmentManager().findFragmentById(R.id.reference);
		// The reference host refreshes for the current chapter.
		if (host instanceof ScriptureHost)
			((ScriptureHost)host).refresh();
	}

	@Override
	public void onVerseSelected(String verseId)
	{
		// The pages that show the current chapter (in each pane) mark the verse and clear the one before.
		String previous = project.getCurrentVerseId();
		project.setCurrentVerseId(verseId);
		for (ChapterPage page : pages)
		{
			// Only pages at the current chapter's index are touched, one in each pane; level 1
			// with the highlight colour marks a verse, and "" with 0 clears the previous one.
			if (page.getPageIndex() != getCurrentPageIndex())
				continue;
			page.highlightVerse(verseId, project.getConfig().getStyleProperty("highlighting", "background-color"), 1);
			if (previous != null && !previous.equals(verseId))
				page.highlightVerse(previous, "", 0);
		}
	}

	@Override
	public void onConfigButtonClicked()
	{
		LayoutDialogFragment.newInstance(project).show(getSupportFragmentManager(), "layout");
	}

	@Override
	public void onLayoutChanged()
	{
		// A new layout means new pane collections, so the panes are rebuilt.
		showPanes();
	}

	@Override
	public void onFootnoteClicked(BookCollection collection, int footnoteIndex, PageContent content)
	{
		// Footnotes come from the content's segments, endnotes from its alternate segments.
		showPopup(content.getSegment(footnoteIndex).getText(), content);
	}

	@Override
	public void onEndnoteClicked(BookCollection collection, int endnoteIndex, PageContent content)
	{
		showPopup(content.getAltSegment(endnoteIndex).getText(), content);
	}

	@Override
	public void onCrossReferenceClicked(BookCollection collection, int xrIndex, PageContent content)
	{
		// Every book named by the content's ranges is loaded before the cross reference is
		// rendered.
		for (Range range : content.getRanges())
			ScriptureApp.INSTANCE.loadBook(collection.getBook(range.getName()));
		showPopup(ScriptureApp.INSTANCE.getRenderer().renderCrossReference(collection, content.getAnnotation(xrIndex), content), content);
	}

	@Override
	public void onRelatedClicked(BookCollection collection, Range range, int relatedIndex)
	{
		ScriptureApp.INSTANCE.loadBook(collection.getBook(range.getName()));
		showPopup(ScriptureApp.INSTANCE.getRenderer().renderRange(collection, range));
	}

	@Override
	public void onImageClicked(int imageIndex, PageContent content)
	{
		ImageViewerDialog.newInstance(content.getText(imageIndex)).show(getSupportFragmentManager(), "image");
	}

	@Override
	public void onGlossaryClicked(BookCollection collection, int glossIndex)
	{
		showPopup(ScriptureApp.INSTANCE.getRenderer().renderGlossaryEntry(collection, glossIndex));
	}

	@Override
	public void onAudioLinkClicked(String reference)
	{
		// The reference is shown first, then played.
		showReference(reference);
		getPlayback().playReference(project, reference);
	}

	@Override
	public void onAudioVerseChanged(String verseId)
	{
		// A verse reached by audio is marked just as a tapped one is.
		onVerseSelected(verseId);
	}

	@Override
	public void onAudioChapterChanged(Chapter chapter)
	{
		project.setCurrentChapter(chapter);
		// Each pager is moved to the new chapter's page.
		for (ViewPager pager : pagers)
			pager.setCurrentItem(getCurrentPageIndex());
	}

	@Override
	public void onAudioDownloadNeeded(Book book, String filename)
	{
		// The download fragment is added by tag only, with no container.
		getSupportFragmentManager().beginTransaction()
			.add(AudioDownloadFragment.newInstance(book, filename), "download").commit();
	}

	@Override
	public void onBookSelected(int index)
	{
		// The index is into the language's book list; the song book opens its song list instead.
		Book book = project.getLanguage().getBooks().get(index);
		if (book == project.getSongBook())
		{
			showSongs(SongOrder.BOOK_ORDER);
			return;
		}
		ScriptureApp.INSTANCE.loadBook(book);
		project.setCurrentBook(book);
		// A null chapter opens the title page or the first chapter, then the chapter selector is
		// shown.
		showChapter(null, null);
		SelectorPopup selector = new SelectorPopup(this, project, findViewById(R.id.panes));
		selector.setFragmentManager(getSupportFragmentManager());
		selector.populateChapterList();
	}

	@Override
	public void onChapterSelected(int chapter)
	{
		showChapter(project.getCurrentBook().getChapter(chapter), null);
	}

	@Override
	public void selectChapter(int chapter, int verse)
	{
		// A verse of 0 or below means no verse.
		showChapter(project.getCurrentBook().getChapter(chapter), verse > 0 ? Integer.toString(verse) : null);
	}

	@Override
	public void onReferenceSelected(ContentLink contentLink)
	{
		showReference(contentLink.getLinkTarget());
	}

	@Override
	public void onBeforeContentsLoad()
	{
		// Playback is paused while contents load, when a contents link is followed and when a
		// search starts.
		getPlayback().pause();
	}

	@Override
	public void onContentsLinkClicked()
	{
		getPlayback().pause();
	}

	@Override
	public void onSearchStarted()
	{
		getPlayback().pause();
	}

	@Override
	public void onSearchFinished()
	{
		invalidateOptionsMenu();
		Fragment screen = getSupportFragmentManager().findFragmentById(R.id.screen);
		// No results shows the no-matches message; otherwise only the progress is hidden.
		if (screen instanceof SearchFragment && project.getSearchResults().isEmpty())
			((SearchFragment)screen).showNoMatches();
		else if (screen instanceof SearchFragment)
			((SearchFragment)screen).hideProgress();
	}

	@Override
	public void onFirstResult()
	{
		// The first result sets a highlight as pending.
		project.getState().setHighlightPending(true);
	}

	@Override
	public void onResultSelected(int position)
	{
		// The task names each result's book by its name.
		Range range = project.getSearchResults().get(position).getRange();
		// Results are matched to books by name, and a reference such as id.3.16 is built from
		// chapter 3, verse 16; each book whose name matches is shown.
		for (Book book : project.getDefaultCollection().getBooks())
		{
			if (book.getName().equals(range.getName()))
				showReference(book.getId() + "." + range.getStart() + "." + range.getFirst());
		}
	}

	@Override
	public void onSongSelected(Song song)
	{
		Book book = project.getSongBook();
		project.setCurrentBook(book);
		// The song's number is used as the chapter number.
		showChapter(book.getChapter(song.getNumber()), null);
	}
}
