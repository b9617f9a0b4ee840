package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.renvaren.app.android.common.components.AnimatedImageView;
import org.renvaren.app.android.common.components.BaseWebView;
import org.renvaren.app.android.common.components.EditorHelper;
import org.renvaren.app.android.common.components.JsWebViewListener;
import org.renvaren.app.android.common.components.OnFontSizeChangedListener;
import org.renvaren.app.android.common.components.OnScreenTapListener;
import org.renvaren.app.android.common.components.OnTextChangedListener;
import org.renvaren.app.android.common.components.StaticImageView;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.ReaderJsInterfaceBuilder;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.components.UsfmEditor;
import org.renvaren.app.android.scripture.playback.AudioEventListener;
import org.renvaren.app.android.scripture.playback.AudioLoadTask;
import org.renvaren.app.android.scripture.playback.PlaybackMode;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.scripture.config.StyleFilter;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.Note;
import org.renvaren.app.lib.model.PageContent;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Range;
import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.scripture.model.TrackTiming;
import org.renvaren.app.lib.scripture.parse.usfm.UsfmUpdater;
import org.renvaren.app.lib.timing.Progress;
import org.renvaren.app.lib.timing.Timing;
import org.renvaren.app.lib.timing.TimingList;
import org.renvaren.app.lib.scripture.view.HtmlRenderer;
import org.renvaren.app.lib.scripture.view.LayoutMode;
import org.renvaren.app.lib.common.model.AudioSourceType;
import org.renvaren.app.lib.common.model.ColorMode;
import org.renvaren.app.lib.common.model.DesignSize;
import org.renvaren.app.lib.common.model.IllustrationPosition;
import org.renvaren.app.lib.common.model.ImageArea;
import org.renvaren.app.lib.common.model.Locator;
import org.renvaren.app.lib.common.model.Orientation;
import org.renvaren.app.lib.common.model.ThemeSettings;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.common.utils.ColorUtils;
import org.renvaren.app.lib.common.util.StringUtils;

public class ChapterPage extends ListeningFragmentBase
	implements GestureDetector.OnGestureListener, com.flaviofaria.kenburnsview.KenBurnsView.TransitionListener
{
	// Popup window
	private PopupWindow popupWindow;

	// Editor-based elements
	private EditorHelper editorHelper;
	private UsfmEditor textEditor;
	private ViewSwitcher viewSwitcher;

	private ImageView topLeftImage;
	private ImageView topImage;
	private ImageView topRightImage;
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView bottomLeftImage;
	private ImageView bottomImage;
	private ImageView bottomRightImage;

	private StaticImageView staticImage = null;
	private AnimatedImageView animatedImage = null;
	private TextView configButton = null;

	private View rootView;

	private Chapter currentChapter = null;
	private String bookId = "";
	private String bookCollectionId = "";
	private int pageIndex = -1;
	private int paneIndex = 0;
	private int fontSize = 0;
	private float contentScale;
	private long lastPinchTime = 0;
	private int scrollMode = 0;
	private boolean linkClicked = false;

	private TimingList sectionPositions;
	private boolean sectionsStale = false;
	private TimingList versePositions;
	private boolean versePositionsStale = false;
	private boolean versePositionsUpdating = false;
	private Runnable scrollRetryRunnable;
	private String pendingScrollId = null;
	private PageTransitionGenerator transitionGenerator = null;
	private boolean textHidden = false;
	private String savedPositionId = null;
	private int scrollY = 0;
	private long lastTouchTime = 0;
	private Typeface typeface;
	private HtmlRenderer textRenderer;

	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;
	Handler uiHandler = new Handler();
	private Handler scrollHandler = new Handler();
	private BaseWebView webView;

	private OnScreenTapListener tapListener = null;
	private OnScrollPositionChangedListener scrollPositionListener = null;
	private OnPageLoadedListener pageLoadedListener = null;
	private OnFontSizeChangedListener fontSizeListener = null;
	private OnTextChangedListener textChangedListener = null;
	private FootnoteDialogFragment.OnPopupLinkListener popupLinkListener = null;
	private OnVerseSelectedListener verseSelectedListener = null;
	private AudioEventListener audioEventListener = null;
	private OnLayoutListener layoutListener = null;

	private AudioLoadTask audioLoadTask;

	private int topPadding = 0;

	/**
	 * @ Gets the total number of chapters in a book, including any title
	 * chapter. Used to calculate chapter numbers for reverse pages.
	 */
	private int countVisibleChapters(Book b, List<Chapter> chapters)
	{
		int n = chapters.size();
		if (b.hasTitlePage())
			n++;
		return n;
	}

	/**
	 * Create a basic image view
	 * 
	 * @return The new image view
	 */
	private ImageView createImageView(int width, int height, float weight)
	{
		ImageView image = new ImageView(getActivity());
		image.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}

	/**
	 * Get image path for the current orientation
	 * 
	 * @return Path to the image, or an empty string if there is none
	 */
	private String getIllustrationPath(IllustrationPosition location)
	{
		String relPath = "";
		// Split view uses the portrait illustrations, and every other layout uses landscape.
		Orientation orientation = (isSplitView()) ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
		Locator locator = getProject().getState().getIllustrations().getLocator(location, orientation);
		if (locator != null)
		{
			relPath = locator.getPath();
		}
		return relPath;
	}

	/**
	 * Create a static image view showing the given drawable
	 * 
	 * @return The new image view
	 */
	private StaticImageView createStaticImage(Drawable drawable)
	{
		StaticImageView image = new StaticImageView(getActivity(), null);
		setViewBackground(image, drawable);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOnScreenTapListener(tapListener);
		image.setImageDrawable(drawable);
		image.requestLayout();
		return image;
	}

	/**
	 * Display a chapter or the title for the specified book in the specified
	 * collection.
	 * 
	 * @param bookId The ID of the book containing the desired text
	 * @param bookCollectionId The ID of the book collection containing the
	 * desired text
	 * @param pageIndex The index of the page to show
	 * @param paneIndex The index of the pane showing the page
	 * @return Newly instantiated chapter page fragment
	 */
	public static ChapterPage newInstance(String bookId,
		String bookCollectionId, int pageIndex, int paneIndex)
	{
		ChapterPage fragment = new ChapterPage();

		Bundle parms = new Bundle();
		parms.putString("book-id", bookId);
		parms.putString("book-collection-id", bookCollectionId);
		parms.putInt("page-index", pageIndex);
		parms.putInt("pane-index", paneIndex);
		fragment.setArguments(parms);
		return fragment;
	}

	/**
	 * Replace a color in a bitmap with another color, within a tolerance
	 * 
	 * @param bitmap Input bitmap to tint
	 * @param fromColor Color to replace
	 * @param color Replacement color
	 * @param tolerance Tolerance used when matching the color
	 */
	private void tintBitmap(Bitmap bitmap, int fromColor, int color, int tolerance)
	{
		ColorParser.replaceColor(bitmap, fromColor, color, tolerance);
	}

	/**
	 * Set the background of a view
	 * 
	 * @param view View whose background will be set
	 * @param drawable The drawable to set as the background
	 */
	@SuppressLint("NewApi")
	private void setViewBackground(View view, Drawable drawable)
	{
		// setBackground exists only from API 16. Older devices use the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackground(drawable);
		}
		else
		{
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Add a button that brings up the Config(uration) page if tapped
	 * 
	 * @param containerLayout FrameLayout to add the button to
	 */
	private void addConfigButton(FrameLayout containerLayout)
	{
		boolean showConfigButton = getProject().getDefaultCollection().getFeatures().isEnabled("layout-show-config-button");

		// The button is shown only when there is more than one collection and the feature is
		// enabled.
		if (project.getCollections().size() > 1 && showConfigButton)
		{
			configButton = new TextView(getActivity());
			configButton.setPadding(12, 3, 12, 3);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, dpToPx(2), dpToPx(4), 0);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			configButton.setLayoutParams(params);

			styleConfigButton();
			BookCollection collection = getCurrentCollection();
			if (collection != null)
			{
				String title = collection.getTitle();
				configButton.setText(title);
			}
			containerLayout.addView(configButton);

			configButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					layoutListener.onConfigButtonClicked();
				}

			});
		}
	}

	/**
	 * Position the drawable within the view, depending on type of view
	 * 
	 * @param image Image view containing the drawable
	 * @param drawable Drawable to be laid out in the image view
	 */
	private void layoutIllustration(ImageView image, Drawable drawable)
	{
		if (!isPictureMode())
		{
			Rect bounds = computeImageBounds(drawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bounds.width(), bounds.height());
			int margin;
			// A full-width image gets a fixed 4 px side margin. A narrower one is centred in the
			// text width.
			if (bounds.width() == ViewGroup.LayoutParams.MATCH_PARENT)
			{
				margin = 4;
			}
			else
			{
				margin = (getPageWidth() - bounds.width()) / 2;
			}
			params.setMargins(margin, getCurrentBook().hasExtraTopMargin() ? dpToPx(16) : dpToPx(4), margin, 8);
			image.setLayoutParams(params);
		}
		else
		{
			int h = getPageHeight();
			int w = getPageWidth();
			if (isPortrait())
			{
				h -= getActionBarHeight();
			}
			else
			{
				w = getDisplayWidth();
			}
			if (isStatusBarVisible())
			{
				h -= getStatusBarHeight();
			}
			// Fits the image to the box while keeping its aspect ratio. Worked example: a 300x400
			// image in w = 600, h = 1000 gives w1 = 750 > 600, so h becomes 800. A narrower result
			// is centred with equal side margins.
			float ratio = (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();
			int w1 = (int)(h * ratio);
			int margin = 0;
			if (w1 > w)
			{
				h = (int)(w / ratio);
			}
			else
			{
				margin = (w - w1) / 2;
				w = w1;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			params.setMargins(margin, 4, margin, 4);
			image.setLayoutParams(params);
		}
	}

	/**
	 * @param image The image view that will display the image
	 * @param drawable The drawable that contains the image
	 * @param mode Image scaling mode (none, fit height, fit width, scale to
	 * fit)
	 */
	private void applyScaleMode(ImageView image, Drawable drawable, int mode,
		float widthScale, float heightScale)
	{
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Mode 1 sets only the height, mode 2 only the width, and mode 3 both. Any other mode
		// leaves the layout params unchanged.
		switch (mode)
		{
			case 1: // Fit height
				params.height = (int)(drawable.getIntrinsicHeight() * heightScale);
				break;

			case 2: // Fit width
				params.width = (int)(drawable.getIntrinsicWidth() * widthScale);
				break;

			case 3: // Best fit
				params.width = (int)(drawable.getIntrinsicWidth() * widthScale);
				params.height = (int)(drawable.getIntrinsicHeight() * heightScale);
				break;
		}
		image.setLayoutParams(params);
	}

	/**
	 * Load an illustration bitmap into an image view
	 * 
	 * @param imageView ImageView that will receive the illustration
	 * @param location Location of the illustration within the page
	 * @param mode Image scaling mode
	 * @param widthScale Horizontal scale factor
	 * @param heightScale Vertical scale factor
	 */
	private void loadIllustration(ImageView imageView, IllustrationPosition location,
		int mode, float widthScale, float heightScale)
	{
		String illustrationPath = getIllustrationPath(location);

		if (StringUtils.isNotEmpty(illustrationPath) && imageView != null)
		{
			// The tint depends on the theme, and the background differs between panes, so both are
			// part of the cache key. A cached drawable is reused only for the same path, theme and
			// pane.
			String key = illustrationPath + "_" + getTextStore().getThemeName() + "_" + Integer.toString(paneIndex);
			Drawable drawable = (Drawable)getSingleton().getImageCache().get(key);
			if (drawable != null)
			{
				applyScaleMode(imageView, drawable, mode, widthScale, heightScale);
				setViewBackground(imageView, drawable);
			}
			else
			{
				try
				{
					InputStream stream = getAssetManager().open(illustrationPath);
					drawable = Drawable.createFromStream(stream, null);
					stream.close();
					drawable = tintForTheme(drawable);
					applyScaleMode(imageView, drawable, mode, widthScale, heightScale);
					setViewBackground(imageView, drawable);
					getSingleton().getImageCache().put(key, drawable);
				}
				catch (IOException ex)
				{
					// ignore for now
				}
			}
		}
	}

	/**
	 * Add a row to the container containing side illustrations (if any) on the
	 * left and right, and add the web view between the side illustrations.
	 * 
	 * @param container Vertical linear layout to contain the illustration row
	 */
	private void addSideIllustrationRow(LinearLayout container)
	{
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			0, 1f));
		row.setGravity(Gravity.CENTER);

		leftImage = createImageView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		row.addView(leftImage);
		addWebView(row, true);
		rightImage = createImageView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		row.addView(rightImage);
		container.addView(row);
	}

	/**
	 * Create a web view
	 */
	private void addWebView(LinearLayout container, boolean isWeighted)
	{
		webView = createWebView();
		webView.setBackgroundColor(getBackgroundColor());
		LinearLayout.LayoutParams layoutParams;
		if (isWeighted)
		{
			layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		}
		else
		{
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (getTextStore().getLayoutMode() == LayoutMode.TWO_PANE)
			{
				if (isSplitView())
				{
					// In a split two-pane layout a 12 px gap separates the panes, below pane 0 and
					// above pane 1.
					if (paneIndex == 0)
					{
						layoutParams.setMargins(0, 0, 0, 12);
					}
					else
					{
						layoutParams.setMargins(0, 12, 0, 0);
					}
				}
			}
		}
		webView.setLayoutParams(layoutParams);
		container.addView(webView);
	}

	/**
	 * Run a JavaScript function to fade a section, paragraph, or verse for
	 * effect
	 * 
	 * @param elementId ID of the element to fade;
	 */
	private void runFadeScript(String elementId, String fromColor, String nextColor, String id)
	{
		fromColor = ColorUtils.toJsColor(fromColor);
		nextColor = ColorUtils.toJsColor(nextColor);

		// If the ID is missing, the 'a' element is tried for the second half of a verse range.
		// Then each '+1', '+2' fragment fades over 3000 ms.
		runScript("(function fadeElement(id) { "
			+ "var i = 0; "
			+ "var el = document.getElementById(id); "
			+ "if (!el) { "
			+ " el = document.getElementById(id + 'a'); " // Map 2nd half of
															// verse ranges
															// to 'a' versions
			+ "}"
			+ "while (el) { "
			+ " fade(el, " + fromColor + ", " + nextColor + ", '" + id + "', 3000); "
			+ " i++; "
			+ " el = document.getElementById(id + '+' + i); "
			+ "} "
			+ "})('" + elementId + "')");
	}

	/**
	 * Append the USFM markers of a list to the string being built
	 * 
	 * @param notes The list of markers
	 * @param builder Builder receiving the USFM text
	 */
	private void appendUsfmMarkers(List<Note> notes, StringBuilder builder)
	{
		for (Note note : notes)
		{
			// Each marker becomes one line, "\key source text", with empty parts left out.
			// Example: key "v", source "1", text "In" gives "\v 1 In".
			builder.append("\\").append(note.getKey());
			if (!note.getSource().isEmpty())
				builder.append(" ").append(note.getSource());
			if (!note.getText().isEmpty())
				builder.append(" ").append(note.getText());
			builder.append("\n");
		}
	}

	/**
	 * Attach a JavaScript interface
	 * 
	 * @param webView Web view receiving the interface
	 * @param name Name of the interface as seen from JavaScript
	 */
	private void attachJsInterface(BaseWebView webView, String name)
	{
		Object jsInterface = createJsInterface();

		// Scroll changes feed the position tracking, resizes retry a waiting scroll, and the end
		// of loading runs onChapterShown.
		webView.setup(new JsWebViewListener()
		{
			@Override
			public void onScrollChanged()
			{
				onWebViewScrolled();
			}

			@Override
			public void onContentResized()
			{
				if (hasPendingScroll())
				{
					scrollToElement(pendingScrollId);
				}
			}

			@Override
			public void onLinkClicked(String url)
			{
				handleLinkClick(url);
			}

			@Override
			public void onContentLoaded()
			{
				onChapterShown();
			}
		}, jsInterface, name);
	}

	/**
	 * Prepare to do a page-over transition on the image
	 * 
	 * @param ch Chapter whose illustration is animated
	 */
	private void setupTransition(Chapter ch)
	{
		// Only chapters with a viewport get an animated transition.
		if (ch.hasViewport())
		{
			int duration = getChapterDuration(ch);
			transitionGenerator = new PageTransitionGenerator(ch.getViewport(), duration);
			animatedImage.setTransitionGenerator(transitionGenerator);
			animatedImage.setTransitionListener(this);
		}
	}

	/**
	 * Get the scroll position within the chapter
	 */
	private Progress getScrollPosition()
	{
		Progress p = null;
		// A null result means "unknown". This happens until the web view has a scale and a
		// finished verse list, so that a half-filled list is never used.
		if (contentScale > 0 && versePositions != null && !versePositionsUpdating)
		{
			p = new Progress();
			if (scrollY > 0)
			{
				p.setComplete(false);

				// scrollY is in screen pixels and verse positions are in content units, so divide
				// by the scale. The 10-unit slack means a verse whose top sits just above the view
				// edge still counts as the current one.
				int y = (int)(scrollY / contentScale);
				Timing previous = null;
				for (Timing timing : versePositions)
				{
					if (timing.getTime() > y - 10
						&& StringUtils.isVerseId(timing.getLabel()))
					{
						p.setName(timing.getLabel());
						if (previous != null)
						{
							p.setScript(previous.getLabel());
							// The percentage is the share of the gap between the two verse tops
							// that is still left before the next verse. Worked example: previous
							// verse at 400, verse at 500, y = 450 gives (500 - 450) * 100 / 100 =
							// 50. scrollToPosition reverses this exactly.
							int verseGap = timing.getTime() - previous.getTime();
							int percentage = (timing.getTime() - y) * 100 / verseGap;
							p.setPercent(percentage);
						}
						break;
					}
					previous = timing;
				}
			}
			else
			{
				p.setComplete(true);
			}
		}
		return p;
	}

	/**
	 * Get the duration of audio or animation for a given chapter
	 * 
	 * @param ch Chapter to get duration for
	 * @return Duration in milliseconds
	 */
	private int getChapterDuration(Chapter ch)
	{
		int duration = 5000;
		// The default is 5000 ms. A missing track, missing timing, or a duration of 0 or less
		// keeps it.
		if (Book.usesBookTiming(getCurrentBook()))
		{
			Track t = getCurrentBook().getTrack(ch);
			if (t != null)
			{
				getSettings().loadTiming(getCurrentBook(), ch);
				TrackTiming timing = t.getTiming();
				if (timing != null)
				{
					duration = timing.getDuration(ch.getNumber());
					if (duration <= 0)
					{
						duration = 5000;
					}
				}
			}
		}
		else
		{
			Track t = ch.getTrack();
			if (t != null)
			{
				if (!t.hasSegments())
				{
					if (t.getDuration() > 0)
					{
						duration = t.getDuration();
					}
				}
				else
				{
					int segmentDuration = t.getSegment().getDuration();
					if (segmentDuration > 0)
					{
						duration = segmentDuration;
					}
				}
			}
		}
		return duration;
	}

	/**
	 * Create an animated image view showing the given drawable
	 */
	private AnimatedImageView createAnimatedImage(Drawable drawable)
	{
		AnimatedImageView image = new AnimatedImageView(getActivity());
		setViewBackground(image, drawable);
		image.setOnScreenTapListener(tapListener);
		image.resume();
		image.setImageDrawable(drawable);
		image.requestLayout();
		return image;
	}

	/**
	 * Add a row of images for the top of the page
	 */
	private void addTopRow(LinearLayout container)
	{
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		topLeftImage = createImageView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		row.addView(topLeftImage);
		topImage = createImageView(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		row.addView(topImage);
		topRightImage = createImageView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		row.addView(topRightImage);
		container.addView(row);
	}

	/**
	 * Load the location of every verse in the web view
	 */
	private void loadVersePositions()
	{
		if (hasWebView() && getWebView().getContentHeight() > 0)
		{
			contentScale = getWebView().getScale();

			versePositions = new TimingList();
			versePositionsUpdating = true;
			// versePositionsUpdating stays true until markVersePositionsReady clears it. Meanwhile
			// the readers of versePositions return nothing, because the list is filled one entry
			// at a time by callbacks from the page.
			versePositionsStale = false;

			// Every div with an ID is reported, with top and bottom in page coordinates (the
			// viewport rectangle plus the scroll offset).
			runScript("(function getVersePositions() { "
				+ "var nodes = document.getElementsByTagName('div'); "
				+ "var yTop = 0; "
				+ "var yBottom = 0; "
				+ "var i; "
				+ "for (i = 0; i < nodes.length; i++) { "
				+ "  var id = nodes[i].id; "
				+ "  if (id != '') { "
				+ "    var rect = nodes[i].getBoundingClientRect(); "
				+ "    if (rect) { "
				+ "     yTop    = rect.top + window.pageYOffset; "
				+ "      yBottom = rect.bottom + window.pageYOffset; "
				+ "      JsInterface.addVersePosition(id, yTop, yBottom); "
				+ "    } "
				+ " "
				+ "}}"
				+ "JsInterface.finishedUpdatingVersePositions(); "
				+ "})()");
		}
	}

	/**
	 * @ Gets the vertical size of the chapter view
	 */
	private int getViewportHeight()
	{
		// The content hidden under the top padding is not counted as visible height.
		return getWebView().getMeasuredHeight() - getTopPadding();
	}

	/**
	 * @ Gets the current book being displayed
	 */
	private Book getCurrentBook()
	{
		Book book = null;
		if (hasProject())
		{
			BookCollection c = getCurrentCollection();
			if (c != null)
			{
				book = c.getBook(getBookId());
				// Books are loaded on first access here, so callers never get an unloaded book.
				if (book != null && !book.isLoaded())
				{
					getSingleton().loadBook(book);
				}
			}
		}
		return book;
	}

	/**
	 * @ Gets the current collection being displayed
	 */
	private BookCollection getCurrentCollection()
	{
		// An unknown collection ID falls back to the project's default collection.
		BookCollection c = getProject().getCollection(bookCollectionId);
		if (c == null)
			c = getProject().getDefaultCollection();
		return c;
	}

	/**
	 * @ Gets the current chapter being displayed
	 */
	private Chapter getCurrentChapter()
	{
		// The pager counts the pages of the main collection's book: each pane shows the chapter of
		// that page's number in its own book, or an empty page where its book has none.
		Book own = getCurrentBook();
		Book book = own != null ? getProject().getMainCollection().getBook(getBookId()) : null;
		if (book != null)
		{
			List<Chapter> chapters;
			if (getTextStore().isFeatureEnabled("hide-empty-chapters"))
			{
				chapters = book.getNonEmptyChapters();
			}
			else
			{
				chapters = book.getChapters();
			}
			if (chapters != null)
			{
				int chapNum = getPageIndex();
				// A reversed collection counts pages from the end. Worked example: a book with a
				// title page and 5 chapters has 6 pages. Page 0 maps to 6 - 0 - 1 = 5, then 4
				// after the title adjustment, which is the last chapter. Page 5 maps to 0, then
				// -1.
				if (getCurrentCollection().isReversed())
				{
					// reverse order
					chapNum = countVisibleChapters(book, chapters) - chapNum - 1;
				}

				// Consider the title chapter
				if (book.hasTitlePage())
					chapNum--;

				// An index of -1 or past the end returns null. refreshContent and
				// updateEditorContent read null as the title page.
				if (chapNum >= 0 && chapNum < chapters.size())
				{
					int number = chapters.get(chapNum).getNumber();
					return own.getChapter(number) != null ? own.getChapter(number) : new Chapter(number, number);
				}
			}
		}

		return null;
	}

	/**
	 * @ Gets the current page content for choosing the verse that had its footnote
	 * clicked
	 */
	private PageContent getCurrentPageContent()
	{
		// With no current chapter, the default book's title chapter supplies the content for
		// footnote and range lookups.
		if (currentChapter == null)
			return getProject().getDefaultBook().getTitleChapter().getPageContent();
		return currentChapter.getPageContent();
	}

	/**
	 * Prepare the editor for use
	 */
	private void setupEditor()
	{
		textEditor = (UsfmEditor)rootView.findViewById(R.id.editor);
		editorHelper = new EditorHelper(textEditor);
		typeface = org.renvaren.app.android.common.FontLoader.INSTANCE.getTypeface(getScriptureApp(), getProject(), "body");
		updateEditorContent();

		textEditor.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start,
				int count, int after)
			{ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
				int count)
			{ }

			@Override
			public void afterTextChanged(Editable s)
			{
				textChangedListener.onTextChanged();
			}
		});
	}

	/**
	 * Save the USFM text from the editor to the chapter
	 */
	private void saveEditorText()
	{
		List<String> parts = StringUtils.split(textEditor.getText().toString(), '\n');
		Book book = getCurrentBook();
		UsfmUpdater updater
			= new UsfmUpdater(getTextStore().getUsfmConfig());
		if (currentChapter != null)
		{
			updater.updateChapter(parts, book, currentChapter);
		}
		else
		{
			// With no current chapter the editor held the title-page text, so the whole book is
			// updated.
			updater.updateBook(parts, book);
		}
		getSingleton().saveBook(book);
	}

	/**
	 * Load the web view or illustration
	 */
	private void setupViews()
	{
		if (!isPictureMode())
		{
			ViewGroup viewPage = (ViewGroup)rootView.findViewById(R.id.viewerPage);
			LinearLayout viewerContainer = (LinearLayout)rootView.findViewById(R.id.viewerContainer);
			if (hasIllustrations())
			{
				addTopRow(viewerContainer);
				addSideIllustrationRow(viewerContainer);
				addBottomRow(viewerContainer);
			}
			else
			{
				addWebView(viewerContainer, false);
			}
			addConfigButton((FrameLayout)viewPage);
			setupWebViewTouch();
		}
		refreshContent();
	}

	/**
	 * Style the Config button according to the theme
	 */
	private void styleConfigButton()
	{
		if (configButton != null)
		{
			String currentTheme = "ui.pane1.name";
			if (paneIndex != 0)
				currentTheme = "ui.pane2.name";
			applyStyle(getProject(), configButton, currentTheme, getActivity());
			int bgColor = ColorParser.parseColor(getTextStore().getStyleProperty(currentTheme, "background-color"), getBackgroundColor());
			int brdColor = ColorParser.parseColor(getTextStore().getStyleProperty(currentTheme, "border-color"), Color.LTGRAY);
			GradientDrawable g = new GradientDrawable();
			g.setColor(bgColor);
			g.setCornerRadius(6);
			g.setStroke(dpToPx(1), brdColor);
			setViewBackground(configButton, g);
		}
	}

	/**
	 * Set up touch events for the web view
	 */
	private void setupWebViewTouch()
	{
		BaseWebView webView = getWebView();
		attachJsInterface(webView, "JsInterface");

		webView.setBackgroundColor(getBackgroundColor());

		webView.prepare();

		setupGestureDetectors();
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (scaleDetector != null)
					scaleDetector.onTouchEvent(event);
				boolean result = gestureDetector.onTouchEvent(event);
				// The touch time is recorded after every event. onWebViewScrolled uses it to decide
				// whether to broadcast the scroll position.
				lastTouchTime = System.currentTimeMillis();
				return result;
			}

		});
		webView.completeSetup();
	}

	/**
	 * Check if there is a pending scroll operation in the queue
	 * 
	 * @return True if a pending scroll operation is waiting for the content to
	 * load
	 */
	private boolean hasPendingScroll()
	{
		return StringUtils.isNotEmpty(pendingScrollId);
	}

	/**
	 * Create an interface to let the web view talk to JavaScript
	 * 
	 * @return JsInterface object
	 */
	private Object createJsInterface()
	{
		return ((ReaderJsInterfaceBuilder)getScriptureApp().getJsInterfaceBuilder()).build(getActivity(), this);
	}

	/**
	 * Update the scroll position and, if the user recently touched the page,
	 * tell the listener about the new position.
	 */
	private void onWebViewScrolled()
	{
		// Verse positions are loaded on the first scroll callback, or after a font change marks
		// them stale.
		if (versePositions == null || versePositionsStale)
		{
			loadVersePositions();
		}
		scrollY = getWebView().getScrollYPosition();
		if (isRecentTouch())
		{
			// Broadcast new scroll position
			Progress pos = getScrollPosition();
			scrollPositionListener.onScrollPositionChanged(pos, bookCollectionId);
		}
	}

	/**
	 * Initialize various detectors for gestures
	 */
	private void setupGestureDetectors()
	{
		gestureDetector = new GestureDetector(getActivity(), this);
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// A tap that opened a link is not also treated as a plain screen tap. The flag is
				// reset either way so that only one tap is suppressed.
				if (!linkClicked)
				{
					tapListener.onScreenTap();
				}
				linkClicked = false;
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{ return false; }

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				tapListener.onScreenDoubleTap();
				return false;
			}

		});
		if (isPinchZoomEnabled())
		{
			// A scale detector is created only when pinch-zoom is enabled. The touch handler
			// checks for null.
			scaleDetector = new ScaleGestureDetector(getActivity(), new PinchZoomListener());
		}
	}

	/**
	 * @ Get background color for the current view (pane 1, pane 2, or both)
	 */
	private int getBackgroundColor()
	{
		String currentTheme = "ui.background";
		// Two-pane layout uses each pane's own theme. The default is white when the property is
		// missing or cannot be parsed.
		if (getTextStore().getLayoutMode() == LayoutMode.TWO_PANE)
		{
			if (paneIndex == 0)
			{
				currentTheme = "ui.pane1";
			}
			else
			{
				currentTheme = "ui.pane2";
			}
		}
		String backgroundHex = getTextStore().getStyleProperty(currentTheme, "background-color");
		return ColorParser.parseColor(backgroundHex, Color.WHITE);
	}

	/**
	 * Trigger actions once the chapter is shown, and notify the listener if
	 * according to the settings and what text is shown.
	 * 
	 * In pane 1, the notification is sent when the chapter shown is the
	 * project's current chapter. In pane 2, it is sent when the chapter shown
	 * has the same number as the project's current chapter.
	 */
	private void onChapterShown()
	{
		dismissProgressDialog();
		boolean pageChanged = false;
		// Pane 1 must show the project's current chapter object itself. Pane 2 only needs the same
		// chapter number, and a null chapter counts as 0, so a title page matches a title page.
		if (paneIndex == 0)
		{
			if (currentChapter == getProject().getCurrentChapter())
				pageChanged = true;
		}
		else if (paneIndex == 1)
		{
			int chapterIndex = 0;
			int currentIndex = 0;

			if (currentChapter != null)
				chapterIndex = currentChapter.getNumber();

			if (getProject().getCurrentChapter() != null)
				currentIndex = getProject().getCurrentChapter().getNumber();

			if (chapterIndex == currentIndex)
				pageChanged = true;
		}

		if (pageChanged)
		{
			pageLoadedListener.onPageLoaded();

			String verseId = null;
			// A position restored from saved state takes precedence over the project's current
			// verse.
			if (savedPositionId != null)
			{
				verseId = savedPositionId;
			}
			else
			{
				verseId = getProject().getCurrentVerseId();
			}

			if (StringUtils.isNotEmpty(verseId))
			{
				// The pending flag is cleared right away so the highlight and its fade happen
				// once, not on every later load of this chapter.
				if (getProject().getState().isHighlightPending())
				{
					// Show highlighted verse
					String color = getHighlightColor();
					highlightVerse(verseId, color, 1);
					getProject().getState().setHighlightPending(false);
					if (StringUtils.isNotEmpty(color))
					{
						runFadeScript(verseId, color, getTextStore().getFadeColor(), "");
					}
				}
				else
				{
					// Scroll to relevant verse
					scrollToElement(verseId);
				}
			}
			checkAudioAvailability();
		}
	}

	/**
	 * If audio is off and the book has audio sources that have not been
	 * searched yet, start a task to look for the book's audio.
	 */
	private void checkAudioAvailability()
	{
		Book book = getCurrentBook();
		if (getPlayMode() == PlaybackMode.OFF
			&& book.isAudioEnabled()
			&& !book.getProperties().getBoolean("searched-for-audio", false))
		{
			if (book.hasAudioSource(AudioSourceType.FCBH)
				|| book.hasAudioSource(AudioSourceType.DOWNLOAD)
				|| book.hasAudioSource(AudioSourceType.FOLDER))
			{
				// At least one source exists; search for the audio
				getCurrentBook().getProperties().putBoolean("searched-for-audio", true);
				audioLoadTask = new AudioLoadTask();
				audioLoadTask.setSettings(getSettings());
				audioLoadTask.setProject(getProject());
				audioLoadTask.setBook(book);
				audioLoadTask.execute();
			}
		}
	}

	/**
	 * Get the background color to use for highlighting
	 */
	private String getHighlightColor()
	{
		return getTextStore().getStyleProperty("highlighting", "background-color");
	}

	/**
	 * Render and show the current content, which is the current chapter of the
	 * current book, or a generated title page for the book.
	 */
	private void refreshContent()
	{
		String renderedText = "";
		Book b = getCurrentBook();

		if (isTextHidden())
		{
			if (hasWebView())
				getWebView().clear();
		}
		else if (b != null)
		{
			currentChapter = getCurrentChapter();

			// Load the chapter illustration (if this is picture book mode,
			// the illustration refers to the only page of the book)
			loadChapterIllustration();

			if (!isPictureMode())
			{
				// Position the top, left, right and bottom illustrations, along
				// with tinting illustrations if appropriate for the current theme
				positionIllustrations();

				textRenderer = getSingleton().getRenderer();
				// With no chapter for this index and a title page present, the generated title
				// page is rendered and recorded as the last chapter.
				if (b.hasTitlePage() && currentChapter == null)
				{
					getSettings().setLastChapter(b, b.getTitleChapter());
					renderedText = textRenderer.renderTitlePage(b);
				}
				else if (currentChapter != null)
				{
					if (currentChapter == getProject().getCurrentChapter())
					{
						showProgressDialog();
					}
					getSettings().setLastChapter(b, currentChapter);
					renderedText = textRenderer.renderChapter(getCurrentCollection(), b, currentChapter);
				}
				fontSize = getTextStore().getFontSize();
				if (hasWebView())
				{
					getWebView().loadHtml(renderedText);
				}
			}
			else
			{
				// Cache last chapter loaded
				Chapter ch = currentChapter;
				if (ch == null)
				{
					ch = b.getTitleChapter();
				}
				getSettings().setLastChapter(b, ch);
			}
		}
	}

	/**
	 * Check if the fragment has an initialized web view
	 * 
	 * @return True if the fragment has a web view
	 */
	private boolean hasWebView()
	{
		return getWebView() != null;
	}

	/**
	 * Gets the web view from the layout, if available
	 * 
	 * @return Web view (null if not yet initialized)
	 */
	private BaseWebView getWebView()
	{
		return webView;
	}

	/**
	 * Check if the book is in picture mode. In this mode, there is only an
	 * image view consuming the whole page, without a text view inside.
	 * 
	 * @return True if the current book is in picture mode, and it is in
	 * single-pane mode.
	 */
	private boolean isPictureMode()
	{
		// Picture mode applies only in single-view layout. In split view a picture book is laid
		// out like any other.
		return isSingleView() && Book.isPictureBook(getCurrentBook());
	}

	/**
	 * Load and scale the border illustrations for the current page.
	 */
	private void positionIllustrations()
	{
		if (hasIllustrations())
		{
			DesignSize settings = getTextStore().getDesignSize();
			float widthScale, heightScale;
			// Design sizes are given for one orientation. Outside a portrait split view, width and
			// height are swapped so the scale factors match the screen.
			if ((isSplitView()) && settings.getWidth() < settings.getHeight())
			{
				widthScale = (float)getPageWidth() / settings.getWidth();
				heightScale = (float)getPageHeight() / settings.getHeight();
			}
			else
			{
				widthScale = (float)getPageWidth() / settings.getHeight();
				heightScale = (float)getPageHeight() / settings.getWidth();
			}

			// Top and bottom edges scale by height, the sides by width, and the corners on both
			// axes.
			loadIllustration(topImage, IllustrationPosition.TOP, 1, widthScale, heightScale);
			loadIllustration(topLeftImage, IllustrationPosition.TOP_LEFT, 3, widthScale, heightScale);
			loadIllustration(topRightImage, IllustrationPosition.TOP_RIGHT, 3, widthScale, heightScale);
			loadIllustration(leftImage, IllustrationPosition.LEFT, 2, widthScale, heightScale);
			loadIllustration(rightImage, IllustrationPosition.RIGHT, 2, widthScale, heightScale);
			loadIllustration(bottomImage, IllustrationPosition.BOTTOM, 1, widthScale, heightScale);
			loadIllustration(bottomLeftImage, IllustrationPosition.BOTTOM_LEFT, 3, widthScale, heightScale);
			loadIllustration(bottomRightImage, IllustrationPosition.BOTTOM_RIGHT, 3, widthScale, heightScale);
		}
	}

	/**
	 * Check if illustrations are available for the current chapter
	 */
	private boolean hasIllustrations()
	{
		boolean result = false;
		if (getTextStore().isIllustrationsEnabled())
		{
			// With no chapter for this page, the title chapter's illustrations are checked
			// instead.
			Chapter chapter = (currentChapter != null) ? currentChapter
				: getCurrentChapter();
			if (chapter == null && getCurrentBook() != null)
			{
				// Use the book's title chapter if there is no current chapter
				chapter = getCurrentBook().getTitleChapter();
			}

			result = getProject().hasIllustrations(getCurrentBook(), chapter);
		}
		return result;
	}

	/**
	 * Load the illustration for the current chapter and display the image
	 */
	private void loadChapterIllustration()
	{
		String fileName = getIllustrationFileName();
		if (StringUtils.isNotEmpty(fileName))
		{
			LinearLayout viewerContainer = (LinearLayout)rootView.findViewById(R.id.viewerContainer);
			viewerContainer.removeView(getImageView());
			try
			{
				Drawable sourceImage = getDisplayState().loadDrawable(fileName);
				if (sourceImage != null)
				{
					Chapter ch = (currentChapter != null)
						? currentChapter
						: getCurrentChapter();
					// The viewport size is stored in pixels scaled by screen density, because
					// computeRect works from these values. Example: 500 px wide at density 2 gives
					// 1000.
					if (ch != null && ch.hasViewport())
					{
						// Record the size of the image
						float dpiFactor = getResources().getDisplayMetrics().density;
						int imageWidth = (int)(sourceImage.getIntrinsicWidth() * dpiFactor);
						int imageHeight = (int)(dpiFactor * sourceImage.getIntrinsicHeight());
						ch.getViewport().setWidth(imageWidth);
						ch.getViewport().setHeight(imageHeight);
					}
					if (currentChapter != null && currentChapter.hasViewport()
						&& currentChapter.getViewport().getMode() != ColorMode.NONE)
					{
						animatedImage = createAnimatedImage(sourceImage);
						// Index 0 puts the picture before any text or illustration rows in the
						// container.
						viewerContainer.addView(animatedImage, 0);
						setupTransition(ch);
					}
					else
					{
						staticImage = createStaticImage(sourceImage);
						viewerContainer.addView(staticImage, 0);
					}
					refreshIllustration();
				}
				if (isPictureMode())
				{
					rootView.setBackgroundColor(Color.BLACK);
					viewerContainer.setBackgroundColor(Color.BLACK);
				}
			}
			catch (IOException ex)
			{
				// Do nothing if illustration is not found
			}
			catch (OutOfMemoryError err)
			{
				Log.e("Images", "Out of memory error loading image '" + fileName + "'");
			}
		}
	}

	/**
	 * Get the file name of the current chapter's illustration
	 * 
	 * @return Name of the image file to load
	 */
	private String getIllustrationFileName()
	{
		String filePath = null;
		// A chapter illustration takes precedence over the book image. The result is null when
		// neither exists.
		if (currentChapter != null
			&& currentChapter.hasIllustration())
		{
			filePath = "illustrations/" + currentChapter.getIllustrationFileName();
		}
		else if (getCurrentBook().hasImage())
		{
			filePath = "illustrations/" + getCurrentBook().getImageFileName();
		}
		return filePath;
	}

	/**
	 * Maximum image height (percentage of maximum)
	 */
	private int getMaxImageHeight()
	{
		int i = getCurrentBook().getConfig().getIntValue("story-image-max-height");
		// 0 means the config value is unset, so 45% of the line spacing is used.
		if (i == 0)
			i = 45;
		return i;
	}

	/**
	 * Returns true if the image view has been initialized
	 */
	private boolean hasImageView()
	{
		return getImageView() != null;
	}

	/**
	 * Gets the image view
	 * 
	 * @return ImageView containing a drawable, or null if there is no drawable
	 */
	private ImageView getImageView()
	{
		return (animatedImage != null) ? animatedImage : staticImage;
	}

	/**
	 * Load the current project text into the editor
	 */
	private void updateEditorContent()
	{
		StringBuilder renderedText = new StringBuilder();
		Book b = getCurrentBook();

		org.renvaren.app.android.common.FontLoader.INSTANCE.applyFont(project, textEditor, "body", typeface);

		if (b != null)
		{
			currentChapter = getCurrentChapter();

			if (b.hasTitlePage() && currentChapter == null)
			{
				appendUsfmMarkers(b.getHeaderMarkers(), renderedText);
				appendUsfmMarkers(b.getTitleMarkers(), renderedText);
				appendUsfmMarkers(b.getTitleChapter().getMarkers(), renderedText);
			}
			else if (currentChapter != null)
			{
				// Header and title markers belong to the title page. Without one they are shown at
				// the top of the first chapter.
				if (!b.hasTitlePage() && currentChapter == b.getFirstChapter())
				{
					appendUsfmMarkers(b.getHeaderMarkers(), renderedText);
					appendUsfmMarkers(b.getTitleMarkers(), renderedText);
				}
				appendUsfmMarkers(currentChapter.getMarkers(), renderedText);
			}
			fontSize = getTextStore().getFontSize();
			textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			textEditor.setText(renderedText.toString());

			textEditor.refresh();
			editorHelper.reset();
		}
	}

	/**
	 * Load the location of every section heading
	 */
	private void loadSectionPositions()
	{
		sectionPositions = new TimingList();
		// Section headings are expected as s1, s2, and so on. The scan stops at the first missing
		// number.
		runScript("(function getSectionHeadingPositions() { "
			+ "var i = 1; "
			+ "var el = document.getElementById('s' + i); "
			+ "var yTop = 0; "
			+ "var yBottom = 0; "
			+ "while (el) { "
			+ " var rect = el.getBoundingClientRect(); "
			+ " if (rect) { "
			+ "   yTop    = rect.top + window.pageYOffset; "
			+ "   yBottom = rect.bottom + window.pageYOffset; "
			+ "   JsInterface.addSectionHeadingPosition('s' + i, yTop, yBottom); "
			+ "  } "
			+ " i++; "
			+ " el = document.getElementById('s' + i); "
			+ "} "
			+ "})()");
		sectionsStale = false;
	}

	/**
	 * Compute the maximum bounds of an illustration given its scale
	 * 
	 * @param drawable Drawable to scale
	 * @return Bounding rectangle
	 */
	private Rect computeImageBounds(Drawable drawable)
	{
		int maxWidth = getPageWidth();
		// Worked example: line spacing 1000 and the default 45% give maxHeight 450 with a text
		// width of 600. A 400x300 image gives ratio 0.75 and mapped height 450, which is not over
		// the limit, so it stays full width. A 300x400 image gives mapped height 800, so it is
		// shrunk to 337x450.
		int maxHeight = (int)(getPageHeight() * getMaxImageHeight() / 100.0);
		double ratio = (double)drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		int mappedWidth = (int)(maxWidth * ratio);

		if (mappedWidth > maxHeight)
		{
			return new Rect(0, 0, (int)(maxHeight / ratio), maxHeight);
		}
		else
		{
			return new Rect(0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Save the current position within the page
	 * 
	 * @param outState
	 */
	private void savePosition(Bundle outState)
	{
		// Nothing is saved at the top of the page, so restoring starts at the top. The key must
		// match the one read when the view is created.
		if (scrollY > 0)
		{
			String verseId = getCurrentVerseId(true);
			if (StringUtils.isNotEmpty(verseId))
			{
				outState.putString("state-current-position-id", verseId);
				Log.d("ChapterFragment", "Save position: " + verseId);
			}
		}
	}

	/**
	 * Add a row of images for the bottom of the page
	 * 
	 * @param container Vertical layout to contain the new row
	 */
	private void addBottomRow(LinearLayout container)
	{
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		bottomLeftImage = createImageView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		row.addView(bottomLeftImage);
		bottomImage = createImageView(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		row.addView(bottomImage);
		bottomRightImage = createImageView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		row.addView(bottomRightImage);
		container.addView(row);
	}

	/**
	 * Apply a tint color to a drawable, based on the theme
	 */
	private Drawable tintForTheme(Drawable drawable)
	{
		String theme = getTextStore().getThemeName();
		BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		// replaceColor writes pixels, so it works on a mutable ARGB_8888 copy rather than the
		// bitmap of the loaded drawable. The cast requires a bitmap-based drawable.
		Bitmap bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		if (theme.equals("Sepia"))
		{
			tintBitmap(bitmap, Color.WHITE, getBackgroundColor(), 20);
			String textColor = getTextStore().getColorThemes().getColor("TextColor", theme);
			tintBitmap(bitmap, Color.BLACK, ColorParser.parseColor(textColor, Color.BLACK), 20);
		}
		else if (theme.equals("Dark"))
		{
			// White is first moved to an intermediate gray and only then to the background.
			// Otherwise the black-to-text-color step, which by default makes white, would be
			// caught again by a white replacement. Tolerance 0 on the last step moves only those
			// parked pixels.
			int darkGray = Color.rgb(197, 198, 199);
			tintBitmap(bitmap, Color.WHITE, darkGray, 20);
			String textColor = getTextStore().getColorThemes().getColor("TextColor", theme);
			tintBitmap(bitmap, Color.BLACK, ColorParser.parseColor(textColor, Color.WHITE), 20);
			tintBitmap(bitmap, darkGray, getBackgroundColor(), 0);
		}
		else
		{
			tintBitmap(bitmap, Color.WHITE, getBackgroundColor(), 20);
		}
		return new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * Get the closest verse ID to the current scroll position
	 * 
	 * @param roundUp True to find the next verse number if the scroll position
	 * is between two verse numbers
	 * @return Verse ID, or null if none found
	 */
	private String getCurrentVerseId(boolean roundUp)
	{
		String id = null;
		if (contentScale > 0 && versePositions != null && !versePositionsUpdating)
		{
			int scrollPos = (int)(scrollY / contentScale);
			// Uses the same 10-unit slack as getScrollPosition, so the saved verse matches the one
			// that was broadcast.
			id = versePositions.nameAfter(scrollPos - 10, roundUp);
		}
		return id;
	}

	/**
	 * Perform action for link click
	 * 
	 * @param url URL of the link (could be built-in or from the Web)
	 */
	private void handleLinkClick(String url)
	{
		BookCollection c = getCurrentCollection();
		// Only the part after the last '/' is matched against the two-letter prefixes. The http,
		// mailto and tel checks use the full URL.
		int pos = url.lastIndexOf("/");
		String link = url;
		if (pos >= 0)
		{
			link = url.substring(pos + 1);
		}

		if (link.startsWith("A-"))
		{
			String scriptureUri = link.substring(2);
			audioEventListener.onAudioLinkClicked(scriptureUri);
		}
		else if (link.startsWith("F-"))
		{
			// The F-, E-, I-, X- and R- suffixes must be decimal integers, or parseInt throws
			// NumberFormatException.
			int verseNumber = Integer.parseInt(link.substring(2));
			popupLinkListener.onFootnoteClicked(c, verseNumber, getCurrentPageContent());
		}
		else if (link.startsWith("E-"))
		{
			int verseNumber = Integer.parseInt(link.substring(2));
			popupLinkListener.onEndnoteClicked(c, verseNumber, getCurrentPageContent());
		}
		else if (link.startsWith("G-"))
		{
			int projectIndex = StringUtils.parseInt(link);
			int index = StringUtils.parseSecondInt(link);
			// A collection index past the end of the list is ignored.
			if (projectIndex < getProject().getCollections().size())
			{
				BookCollection glossaryCollection = getProject().getCollections().get(projectIndex);
				popupLinkListener.onGlossaryClicked(glossaryCollection, index);
			}
		}
		else if (link.startsWith("I-"))
		{
			int verseNumber = Integer.parseInt(link.substring(2));
			popupLinkListener.onImageClicked(verseNumber, getCurrentPageContent());
		}
		else if (link.startsWith("X-"))
		{
			int verseNumber = Integer.parseInt(link.substring(2));
			popupLinkListener.onCrossReferenceClicked(c, verseNumber, getCurrentPageContent());
		}
		else if (link.startsWith("R-"))
		{
			int rangeId = Integer.parseInt(link.substring(2));
			Range range = getCurrentPageContent().getRange(rangeId);
			popupLinkListener.onRelatedClicked(c, range, 0);
		}
		else if (link.startsWith("V-"))
		{
			String verseId = link.substring(2);
			verseSelectedListener.onVerseSelected(verseId);
		}
		else if (url.startsWith("http://") || url.startsWith("https://")
			|| url.startsWith("mailto:"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			getActivity().startActivity(i);
		}
		else if (url.startsWith("tel:"))
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse(url));
			getActivity().startActivity(callIntent);
		}
		// Set after every link, recognised or not. The tap confirmation that follows then skips
		// the screen-tap action and resets this flag.
		linkClicked = true;
	}

	/**
	 * Run a JavaScript snippet on the current web view, if one exists
	 * 
	 * @param script JavaScript to run
	 */
	private void runScript(String script)
	{
		if (hasWebView())
			getWebView().evaluateScript(script);
	}

	/**
	 * Create the view of the chapter page, either with the text editor or
	 * with the web view and illustrations.
	 * 
	 * @param savedInstanceState If the fragment is being re-created from a
	 * previous saved state, this is the state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		// Arguments are read with the keys written by newInstance. A missing index defaults to 0.
		notifyReloadNeeded();

		bookId = getArguments().getString("book-id");
		bookCollectionId = getArguments().getString("book-collection-id");
		pageIndex = getArguments().getInt("page-index", 0);
		paneIndex = getArguments().getInt("pane-index", 0);

		if (savedInstanceState != null)
		{
			savedPositionId = savedInstanceState.getString("state-current-position-id");
			textHidden = savedInstanceState.getBoolean("state-text-hidden");
		}

		rootView = inflater.inflate(R.layout.fragment_chapter, container, false);

		viewSwitcher = (ViewSwitcher)rootView.findViewById(R.id.viewSwitcher);

		if (hasProject())
		{
			// The editor opens only on the page showing the project's current chapter. Every other
			// page gets the normal reading view.
			if (getProject().isEditMode() && project.getCurrentChapter() == getCurrentChapter())
			{
				showEditor();
			}
			else
			{
				setupViews();
			}
		}

		scrollRetryRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				scrollToElement(pendingScrollId);
			}

		};

		return rootView;
	}

	/**
	 * Called when the fragment is attached to its activity. The activity must
	 * implement all the listeners used by the page.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		// The host activity must implement all nine listener interfaces. A missing one fails here
		// at attach time, with the interface named in the message, rather than later at first use.
		super.onAttach(activity);
		try
		{
			tapListener = (OnScreenTapListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnScreenTapListener");
		}
		try
		{
			scrollPositionListener = (OnScrollPositionChangedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnScrollPositionChangedListener");
		}
		try
		{
			pageLoadedListener = (OnPageLoadedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnPageLoadedListener");
		}
		try
		{
			fontSizeListener = (OnFontSizeChangedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnFontSizeChangedListener");
		}
		try
		{
			textChangedListener = (OnTextChangedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnTextChangedListener");
		}
		try
		{
			popupLinkListener = (FootnoteDialogFragment.OnPopupLinkListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnPopupLinkListener");
		}
		try
		{
			verseSelectedListener = (OnVerseSelectedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnVerseSelectedListener");
		}
		try
		{
			audioEventListener = (AudioEventListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement AudioEventListener");
		}
		try
		{
			layoutListener = (OnLayoutListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnLayoutListener");
		}
	}

	@Override
	public void onTransitionStart(com.flaviofaria.kenburnsview.Transition transition)
	{ }

	/**
	 * Called from JavaScript with the top and bottom of the element to scroll
	 * to. Scrolls so that the element (or its section heading) is visible.
	 * 
	 * @param top Top position of the element
	 * @param bottom Bottom position of the element
	 */
	public void scrollToYPos(String top, String bottom)
	{
		// The parameters hold the element's top and bottom y in content units as sent by the page
		// script, not verse numbers. They must be decimal integers or parseInt throws.
		int elementTop = Integer.parseInt(top);
		int elementBottom = Integer.parseInt(bottom);
		int vpos1 = (int)(elementTop * contentScale);
		int vpos2 = (int)(elementBottom * contentScale);
		int vlen = vpos2 - vpos1;
		int viewHeight = getViewportHeight();
		int scrollStart = getWebView().getScrollYPosition();
		int scrollEnd = scrollStart + viewHeight;

		// Top of the section heading at or before the element
		TimingList positions = sectionPositions;
		// Both lists come from in-page scripts that are queued before the scroll script, and
		// scrollToElement rebuilds them when stale. Positions are in unscaled content units and
		// are multiplied by contentScale to get screen pixels. Worked example: contentScale 2,
		// verse top 300 and bottom 350 give vpos1 600, vpos2 700 and vlen 100. A heading at 250
		// gives yTop 500.
		int yTop = (int)(positions.valueAtOrBefore(elementTop) * contentScale);

		boolean scrollStartChanged = false;
		// If the heading and the whole element fit in one screen, the heading becomes the target,
		// so a verse is not shown cut off from its section title. In the example, with viewHeight
		// 1000, 700 - 500 < 1000, so vpos1 becomes 500.
		if (vpos2 - yTop < viewHeight)
		{
			// If the heading and the element fit in the view, scroll to the
			// heading rather than just the element
			vpos1 = yTop;
			scrollStartChanged = true;
		}

		// Scroll only if the element ends inside the bottom tenth of the view or starts above it.
		// With scrollStart 0 and viewHeight 1000 the limit is 900, so the example does not scroll.
		// With scrollStart 2000, 500 < 2000, so it does.
		boolean shouldScroll = (vpos2 > scrollEnd - viewHeight * 0.1
			|| vpos1 < scrollStart);
		if (shouldScroll)
		{
			// The 10% lead-in applies only to short elements whose target was not moved to a
			// heading. The heading already gives context above the verse.
			if (vlen * 2 < viewHeight && !scrollStartChanged)
			{
				// If we're scrolling to a verse shorter than 1/2 the viewport
				// height, show a little of the previous text as well
				int margin = (int)(viewHeight * 0.1);
				vpos1 = vpos1 - margin;
				if (vpos1 < 0)
				{
					vpos1 = 0;
				}
			}
			int yScroll = Math.abs(scrollStart - vpos1);
			// Jumps of less than two screens, or highlightVerse called with mode 2, animate
			// quickly. In the example, |2000 - 500| = 1500 < 2000, so the scroll is fast.
			boolean fastAnimation = (scrollMode == 2 || yScroll < 2 * viewHeight);
			getWebView().scrollToY(vpos1, fastAnimation);
		}
	}

	/**
	 * Called from JavaScript with the position of a section heading
	 * 
	 * @param sectionId ID of the section heading
	 * @param yTop Top position of the heading
	 * @param yBottom Bottom position of the heading
	 */
	public void addSectionHeadingPosition(String sectionId, String yTop,
		String yBottom)
	{
		sectionPositions.addTiming(sectionId, StringUtils.parseInt(yTop));
	}

	/**
	 * Append text to the current position of the editor cursor.
	 * 
	 * @param text Text to add
	 * @param insertOnOwnLine true if the text should start on its own line
	 */
	public void insertText(String text, boolean insertOnOwnLine)
	{
		String insert = text;

		if (insertOnOwnLine)
		{
			// A newline is added in front only when the cursor is not at the start and the
			// character before it is not already a newline.
			if (textEditor.getSelectionStart() > 0
				&& textEditor.getText().charAt(textEditor.getSelectionStart() - 1) != '\n')
			{
				insert = '\n' + text;
			}
		}

		// A selection start or end of -1 (none) is treated as 0. min and max let a selection made
		// backwards be replaced the same way.
		int start = Math.max(textEditor.getSelectionStart(), 0);
		int end = Math.max(textEditor.getSelectionEnd(), 0);
		textEditor.getText().replace(Math.min(start, end), Math.max(start, end),
			insert, 0, insert.length());
		if (text.startsWith("\\f"))
		{
			// Move the cursor into the inserted footnote
			textEditor.setSelection(start + 5);
		}

		textEditor.refresh();
	}

	/**
	 * Scroll to a position given by verse IDs and a percentage between them
	 * 
	 * @param scrollPosition Scrolling information to get where we want
	 */
	public void scrollToPosition(Progress scrollPosition)
	{
		if (scrollPosition != null)
		{
			if (scrollPosition.isComplete())
			{
				getWebView().scrollToY(0, true);
			}
			else
			{
				// Asking for positions here only starts an asynchronous reload. If it is still
				// running, this call does nothing rather than use a partial list.
				if (versePositions == null
					|| versePositionsStale)
				{
					loadVersePositions();
				}
				if (versePositions != null
					&& !versePositionsUpdating)
				{
					int y = -1;
					int vheight = getViewportHeight();
					String previousVerseId = scrollPosition.getScript();
					String verseId = scrollPosition.getName();

					boolean hasPreviousVerse = StringUtils.isVerseId(scrollPosition.getScript());
					boolean hasVerse = StringUtils.isVerseId(scrollPosition.getName());
					if (hasPreviousVerse
						&& hasVerse)
					{
						// Adjust scroll position
						int vpos1 = versePositions.valueForName(previousVerseId);
						int vpos2 = versePositions.valueForName(verseId);
						if (vpos1 >= 0 && vpos2 >= 0)
						{
							// This reverses getScrollPosition. Verses at 400 and 500 with 50% give
							// y = 500 - 100 * 50 / 100 = 450 content units, then multiplied by
							// contentScale. Clamped at 0 so the target never goes above the page.
							int seek = vpos2 - vpos1;
							int pct = scrollPosition.getPercent();
							y = (int)(Math.max(0, vpos2 - (seek * pct / 100))
								* contentScale);
						}
					}
					else if (!hasPreviousVerse
						&& hasVerse)
					{
						// With only one usable verse ID, put that verse 10% below the top of the
						// view. Example: position 300, scale 2, view 1000 gives 600 - 100 = 500. A
						// negative result means no scroll.
						int position = versePositions.valueForName(verseId);
						if (position >= 0)
						{
							y = (int)(position * contentScale) - (int)(0.10 * vheight);
						}
					}
					else if (hasPreviousVerse
						&& !hasVerse)
					{
						int position = versePositions.valueForName(previousVerseId);
						if (position >= 0)
						{
							y = (int)(position * contentScale) - (int)(0.10 * vheight);
						}
					}
					if (y >= 0)
					{
						getWebView().scrollToY(y, true);
					}
				}
			}
		}
	}

	/**
	 * Show or hide the text of the chapter. (In picture mode, hides the picture
	 * as well.)
	 * 
	 * @param hidden True to hide the text
	 */
	public void setTextHidden(boolean hidden)
	{
		textHidden = hidden;
	}

	/**
	 * Switch from the web view to the text editor in the same view
	 */
	public void showEditor()
	{
		viewSwitcher.showNext();
		setupEditor();
	}

	/**
	 * Switch from the text editor to the web view in the same view
	 */
	public void closeEditor()
	{
		saveEditorText();
		viewSwitcher.showPrevious();
		setupViews();
	}

	/**
	 * Checks if the user touched the fragment within a rather short time limit
	 * 
	 * @return True if the last touch time is within the past second
	 */
	protected boolean isRecentTouch()
	{
		// Scroll changes are broadcast only within one second of a touch on the web view. This
		// keeps programmatic scrolls, such as those made to follow another pane, from being sent
		// back out. clearTouchTime ends the window at once.
		return System.currentTimeMillis() - lastTouchTime < 1000;
	}

	/**
	 * Clear the touch time
	 */
	public void clearTouchTime()
	{
		lastTouchTime = 0;
	}

	/**
	 * Checks if the user has a popup showing
	 * 
	 * @return True if a popup window is currently showing
	 */
	public boolean isPopupShowing()
	{
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	/**
	 * Dismisses the current popup, if it exists and is showing.
	 */
	public void dismissPopup()
	{
		if (isPopupShowing())
		{
			// The reference is cleared so isPopupShowing reports false afterwards.
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Check if user has turned on pinch-to-zoom
	 * 
	 * @return True if pinch-to-zoom is enabled
	 */
	protected boolean isPinchZoomEnabled()
	{
		return getTextStore().isFeatureEnabled("pinch-zoom");
	}

	/**
	 * Refresh view for current text.
	 */
	public void reloadContent()
	{
		refreshContent();
	}

	/**
	 * Show the text of the chapter, ending picture-only mode if enabled.
	 */
	public void showText()
	{
		textHidden = false;
		refreshContent();
	}

	/**
	 * Hide chapter text and illustrations (if any) for distraction-free reading
	 */
	public void hideText()
	{
		textHidden = true;
		refreshContent();
	}

	/**
	 * Check if text is hidden. If so, the text and illustrations are hidden for
	 * distraction-free reading.
	 */
	public boolean isTextHidden()
	{
		return textHidden;
	}

	/**
	 * Refresh current illustration (if any) by doing a new layout.
	 */
	public void refreshIllustration()
	{
		if (hasImageView())
		{
			Drawable drawable = getImageView().getDrawable();
			layoutIllustration(getImageView(), drawable);
			getImageView().requestLayout();
		}
	}

	/**
	 * Redraw illustration after a short delay
	 */
	public void invalidateIllustration()
	{
		if (animatedImage != null)
		{
			animatedImage.postInvalidateDelayed(50);
		}
	}

	/**
	 * Resume animation (if animated image)
	 */
	public void resumeIllustration()
	{
		if (animatedImage != null)
		{
			animatedImage.resume();
		}
	}

	/**
	 * Pause animation (if animated image)
	 */
	public void pauseIllustration()
	{
		if (animatedImage != null)
		{
			animatedImage.pause();
		}
	}

	/**
	 * Stop animation (if animated image)
	 */
	public void stopIllustration()
	{
		if (animatedImage != null)
		{
			animatedImage.stop();
		}
	}

	/**
	 * Updates the colors of the chapter given the current theme.
	 */
	public void applyTheme()
	{
		int t = getBackgroundColor();
		rootView.setBackgroundColor(t);
		if (hasWebView())
		{
			getWebView().setBackgroundColor(t);
		}
		styleConfigButton();
		if (textEditor != null)
		{
			textEditor.setBackgroundColor(t);
			String textColorHex = getTextStore().getStyleProperty("body", "color");
			int c = ColorParser.parseColor(textColorHex, Color.BLACK);
			textEditor.setTextColor(c);
		}

		// Each style with a color is added as a rule to the page's first stylesheet. Later rules
		// override earlier ones, so existing text changes color without a reload.
		StringBuilder changeColors = new StringBuilder();
		for (Style s : getTextStore().getStyles())
		{
			String styleClass = s.getName();
			if (!StyleFilter.isExcluded(styleClass))
			{
				if (s.hasProperty("color"))
				{
					String colorHex = getTextStore().getStyleProperty(styleClass, "color");
					changeColors.append("ss.addRule('").append(styleClass).append("', ")
						.append("'color:").append(colorHex).append("'); ");
				}
				if (s.hasProperty("background-color"))
				{
					String colorHex = getTextStore().getStyleProperty(styleClass, "background-color");
					changeColors.append("ss.addRule('").append(styleClass).append("', ")
						.append("'background-color:").append(colorHex).append("'); ");
				}
			}
		}
		runScript("(function changeColors() { ss = document.styleSheets[0]; "
			+ changeColors.toString() + " })()");
		positionIllustrations();
	}

	public void markVersePositionsReady()
	{
		versePositionsUpdating = false;
	}

	/**
	 * @ Get current book ID
	 */
	public String getBookId()
	{
		return bookId;
	}

	/**
	 * Get the current page index
	 * 
	 * @return Current page index
	 */
	public int getPageIndex()
	{
		return pageIndex;
	}

	/**
	 * @ Ensure that the fragment view's font size matches the configured size
	 */
	public void syncFontSize()
	{
		// Change font size only if changed
		int configuredSize = getTextStore().getFontSize();
		// Skips the page script when the size is already current, for example each time a page
		// becomes visible again.
		if (fontSize != configuredSize)
		{
			setFontSize(configuredSize);
		}
	}

	/**
	 * Get the helper for the text editor
	 */
	public EditorHelper getEditorHelper()
	{
		return editorHelper;
	}

	/**
	 * Get the top padding for the chapter content
	 */
	public int getTopPadding()
	{
		return topPadding;
	}

	@Override
	public void onTransitionEnd(com.flaviofaria.kenburnsview.Transition transition)
	{
		if (animatedImage != null)
		{
			animatedImage.resume();
		}
	}

	/**
	 * @ Mark a verse with a background color, and optionally scroll to it
	 * 
	 * @param elementId Element ID of the verse to scroll to
	 * @param color A CSS color
	 * @param scrollMode 0 for no scroll; 2 for fast scrolling
	 */
	public void highlightVerse(String elementId, String color, int scrollMode)
	{
		// This uses the same ID lookup as the fade script: try the 'a' element, then follow the
		// '+n' fragments, so a verse split across elements is colored fully.
		runScript("(function colorElement(id) { "
			+ "var i = 0; "
			+ "var el = document.getElementById(id); "
			+ "if (!el) { "
			+ " el = document.getElementById(id + 'a'); " // Map 2nd half of
															// verse ranges
															// to 'a' versions
			+ "}"
			+ "while (el) { "
			+ " el.style.backgroundColor = '" + color + "'; "
			+ " i++; "
			+ " el = document.getElementById(id + '+' + i); "
			+ "} "
			+ "})('" + elementId + "')");

		if (scrollMode != 0)
		{
			// Stored so that scrollToYPos, called later from the page, picks fast animation for
			// mode 2.
			this.scrollMode = scrollMode;
			scrollToElement(elementId);
			// In two-pane layout the other pane is told the new verse so it can follow.
			if (getTextStore().getLayoutMode() == LayoutMode.TWO_PANE)
			{
				if (StringUtils.isVerseId(elementId))
				{
					String id = StringUtils.getVerseId(elementId);
					Progress pos = new Progress(id);
					scrollPositionListener.onScrollPositionChanged(pos, bookCollectionId);
				}
			}
		}
	}

	/**
	 * Record the position of a verse, called from JavaScript
	 * 
	 * @param verseId ID of the verse element
	 * @param vpos Top position of the verse
	 * @param ypos Bottom position of the verse
	 */
	public void recordVersePosition(String verseId, String vpos, String ypos)
	{
		// IDs with '+' are the extra fragments of a verse split across elements. Only the first
		// fragment's top is the verse position. For verse IDs the first position recorded wins.
		// Other IDs such as headings are stored as given.
		if (!verseId.contains("+"))
		{
			int yTop = StringUtils.parseInt(vpos);
			if (StringUtils.isVerseId(verseId))
			{
				String startId = StringUtils.getVerseId(verseId);
				if (!versePositions.containsName(startId))
				{
					versePositions.addTiming(startId, yTop);
				}
			}
			else
			{
				versePositions.addTiming(verseId, yTop);
			}
		}
	}

	/**
	 * Scroll to the specified verse number in the chapter currently showing on
	 * the screen, if there is no pending scroll.
	 * 
	 * @param verseNumber Verse number to scroll to
	 */
	public void scrollToVerseNumber(int verseNumber)
	{
		// A scroll waiting for layout takes priority. This stops a later verse request from
		// replacing it.
		if (!hasPendingScroll())
		{
			scrollToElement(Integer.toString(verseNumber));
		}
	}

	/**
	 * Show a toast message
	 * 
	 * @param context
	 * @param message Message text
	 */
	public void showToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Set the font size
	 * 
	 * @param size New font size
	 */
	public void setFontSize(int size)
	{
		if (size != this.fontSize)
		{
			String svalue = Integer.toString(size) + "px";
			runScript("(function changeFontSize() { "
				+ "var el = document.getElementsByTagName('body')[0]; "
				+ "el.style.fontSize = '" + svalue + "'; "
				+ "})()");
			this.fontSize = size;
			if (textEditor != null)
			{
				textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			}
			// A font change reflows the page, so recorded section and verse positions are marked
			// stale and rebuilt before the next scroll. The web view takes px and the editor takes
			// sp.
			sectionsStale = true;
			versePositionsStale = true;
		}
	}

	/**
	 * Sync the font size when the page becomes visible to the user.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			syncFontSize();
		}
	}

	/**
	 * Set the top padding for the chapter content
	 * 
	 * @param padding Top padding
	 */
	public void setTopPadding(int padding)
	{
		topPadding = padding;
	}

	/**
	 * Save the page state.
	 * 
	 * @param outState Bundle for the fragment save state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Position is saved first, then the hidden flag, under the keys read back when the view is
		// recreated.
		savePosition(outState);
		outState.putBoolean("state-text-hidden", isTextHidden());
	}

	/**
	 * Scroll the web view to the specified element. The element will either be
	 * a verse or heading number.
	 * 
	 * @param elementId TAG name for the element to show
	 */
	public void scrollToElement(String elementId)
	{
		// A content height of 0 means the page has not been laid out, so element positions would
		// be wrong. The request is kept in pendingScrollId and retried every 100 ms, and also when
		// the content is resized, until layout exists.
		if (hasWebView())
		{
			if (getWebView().getContentHeight() > 0)
			{
				contentScale = getWebView().getScale();

				if (sectionsStale || sectionPositions == null)
				{
					loadSectionPositions();
				}

				if (versePositions == null
					|| versePositionsStale)
				{
					loadVersePositions();
				}

				runScript("(function scrollToElement(id) { "
					+ "var found = false; "
					+ "var i = 0; "
					+ "var el = document.getElementById(id); "
					+ "var yTop = 0; "
					+ "var yBottom = 0; "
					+ "if (!el) { "
					+ " el = document.getElementById(id + 'a'); " // Map 2nd half
																	// of verse
																	// ranges to
																	// 'a'
																	// versions
					+ "}"
					+ "while (el) { "
					+ " var rect = el.getBoundingClientRect(); "
					+ " if (rect) { "
					+ "   if (yTop == 0) { yTop = rect.top; } "
					+ "   yBottom = rect.bottom; "
					+ "   found = true; "
					+ " } "
					+ " i++; "
					+ " el = document.getElementById(id + '+' + i); "
					+ "}"
					+ "if (found) { "
					+ " yTop = yTop + window.pageYOffset; "
					+ " yBottom = yBottom + window.pageYOffset; "
					+ " JsInterface.scrollToYPos(yTop, yBottom); "
					+ "} "
					+ "})('" + elementId + "')");

				// Clearing this lets scrollToVerseNumber and the resize callback run again. Any
				// retry that is still queued will call with a null ID.
				pendingScrollId = null;
			}
			else
			{
				// Wait for a bit and try again
				pendingScrollId = elementId;

				scrollHandler.postDelayed(scrollRetryRunnable, 100);
			}
		}
	}

	public void logDebug(String msg)
	{
		android.util.Log.d("ChapterFragment", msg);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onDestroyView()
	{
		// Dismissed before the superclass call, so the progress dialog does not outlive the page.
		dismissProgressDialog();
		super.onDestroyView();
	}

	public interface OnScrollPositionChangedListener
	{
		void onScrollPositionChanged(Progress position, String collectionId);
	}

	public interface OnVerseSelectedListener
	{
		/**
		 * Select a verse by verse ID
		 * 
		 * @param vid ID of the verse
		 */
		void onVerseSelected(String vid);
	}

	public interface OnPageLoadedListener
	{
		void onPageLoaded();
	}

	public interface OnLayoutListener
	{
		void onConfigButtonClicked();

		void onLayoutChanged();
	}

	/**
	 * @ Class to control animation of images during chapter transitions
	 */
	public class PageTransitionGenerator implements com.flaviofaria.kenburnsview.TransitionGenerator
	{
		private com.flaviofaria.kenburnsview.Transition transition;
		private long duration;
		private Interpolator interpolator;
		private ThemeSettings viewport = null;

		public PageTransitionGenerator(ThemeSettings viewport, int duration)
		{
			setDuration(duration);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setViewport(viewport);
		}

		private RectF computeRect(RectF viewRect, RectF transitionRect,
			RectF drawableRect, ImageArea area)
		{
			int leftOffset = 0;
			int topOffset = 0;

			int areaX = (int)area.x;
			// Values strictly between 0 and 2 are fractions of the viewport size. Anything else is
			// taken as pixels. Example: x = 0.5 with a viewport 800 wide gives 400.
			if (area.x > 0 && area.x < 2)
			{
				// scaling specified; convert to actual value
				areaX = (int)(area.x * viewport.getWidth());
			}

			int areaWidth = (int)area.width;
			if (area.width > 0 && area.width < 2)
			{
				// scaling specified; convert to actual value
				areaWidth = (int)(area.width * viewport.getWidth());
			}

			int areaY = (int)area.y;
			if (area.y > 0 && area.y < 2)
			{
				areaY = (int)(area.y * viewport.getHeight());
			}

			// Adjust for current size of the page view
			float widthRatio = viewRect.width() / viewport.getWidth();
			// The viewport size was recorded in density-scaled image pixels. These ratios map it
			// to the current view. Example: a view 400 wide and a viewport 800 wide give 0.5, so
			// an offset of 400 becomes 200.
			float heightRatio = viewRect.height() / viewport.getHeight();
			int left = (int)(areaX * widthRatio);
			int top = (int)(areaY * heightRatio);

			// The image is scaled so its width equals horizontalSpace, with the height scaled the
			// same.
			int horizontalSpace = (int)(areaWidth * widthRatio);

			// Make sure image does not exceed page boundaries
			float scale = horizontalSpace / drawableRect.width();
			float imageWidth = drawableRect.width() * scale;
			float imageHeight = scale * drawableRect.height();
			// The left and top offsets are limited to the room left in
			// the view, so the image never crosses the right or bottom edge. When the image is
			// larger than the view they stay 0.
			int availableMargin = (int)(viewRect.width() - imageWidth);
			if (availableMargin > 0)
			{
				leftOffset = Math.min(left, availableMargin);
			}

			availableMargin = (int)(viewRect.height() - imageHeight);
			if (availableMargin > 0)
			{
				topOffset = Math.min(top, availableMargin);
			}

			return new RectF(leftOffset, topOffset, leftOffset + imageWidth,
				imageHeight + topOffset);
		}

		private RectF computeTransitionRect(RectF viewRect, RectF drawableRect)
		{
			RectF transitionRect = null;

			float viewAR = viewRect.width() / viewRect.height();
			float drawableAR = drawableRect.width() / drawableRect.height();
			// Scales the drawable to fill the view on its tighter axis. Example: a 400x800 view
			// (0.5) and a 1000x1000 drawable (1.0) give scale 0.4 on the width, so the result is
			// 400x400.
			if (viewAR > drawableAR)
			{
				float scale = viewRect.height() / drawableRect.height();
				transitionRect = new RectF(0, 0, drawableRect.width() * scale,
					viewRect.height());
			}
			else
			{
				float scale = viewRect.width() / drawableRect.width();
				transitionRect = new RectF(0, 0, viewRect.width(),
					drawableRect.height() * scale);
			}
			return transitionRect;
		}

		@Override
		public com.flaviofaria.kenburnsview.Transition generateNextTransition(RectF drawableRect, RectF viewRect)
		{
			RectF transitionRect = null,
			startRect = null,
			endRect = null;
			if (viewport != null)
			{
				transitionRect = computeTransitionRect(drawableRect, viewRect);

				// Set beginning and ending view rectangles, based on view
				// proportions
				startRect = computeRect(drawableRect, viewRect, transitionRect, viewport.getStartArea());
				endRect = computeRect(drawableRect, viewRect, transitionRect, viewport.getEndArea());
			}
			transition = new com.flaviofaria.kenburnsview.Transition(startRect, endRect, duration, interpolator);
			return transition;
		}

		public void setDuration(long duration)
		{
			this.duration = duration;
		}

		public void setInterpolator(Interpolator interpolator)
		{
			this.interpolator = interpolator;
		}

		public void setViewport(ThemeSettings viewport)
		{
			this.viewport = viewport;
		}

		public RectF computeStartRect(RectF drawableRect, RectF viewRect)
		{
			RectF transitionRect = computeTransitionRect(drawableRect, viewRect);
			return computeRect(drawableRect, viewRect,
				transitionRect, viewport.getStartArea());
		}

	}

	/**
	 * @ Listener for pinch-zoom gestures
	 */
	private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Pinch events closer than 100 ms apart are dropped. Each accepted event changes the
			// font by one step in the direction of the gesture. A factor of exactly 1.00, shown as
			// 100, changes nothing but still notifies.
			if (System.currentTimeMillis() - lastPinchTime > 100)
			{
				int scale = (int)(detector.getScaleFactor() * 100);
				ReaderConfig textStore
					= getTextStore();
				if (scale > 100)
				{
					// scale up
					textStore.increaseFontSize();
					setFontSize(textStore.getFontSize());
				}
				else if (scale < 100)
				{
					// scale down
					textStore.decreaseFontSize();
					setFontSize(textStore.getFontSize());
				}
				fontSizeListener.onFontSizeChanged();
				lastPinchTime = System.currentTimeMillis();
			}
			return true;
		}
	}
}
