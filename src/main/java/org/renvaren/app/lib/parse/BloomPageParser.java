/*
 * Splits a Bloom HTML book into chapters, one per content page, by scanning div, span and img
 * start tags with regexes. A page starts at each div whose class contains bloom-page. While
 * scanning, state for the current page builds up: picture and rect, background audio and volume,
 * duration, and audio sentence ids. That state becomes a new Chapter and Track when the next page
 * starts or the input ends. Each chapter's HTML is the document head plus the page markup, wrapped
 * in html and body tags. Cover, title and back-matter pages are skipped and take no page number.
 */
package org.renvaren.app.lib.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.model.AudioFile;
import org.renvaren.app.lib.common.model.PictureRect;
import org.renvaren.app.lib.common.model.RecordingInfo;
import org.renvaren.app.lib.common.model.css.CssStyle;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.common.xml.XmlUtils;
import org.renvaren.app.lib.model.Book;
import org.renvaren.app.lib.model.Chapter;
import org.renvaren.app.lib.model.PageKind;
import org.renvaren.app.lib.model.PlaybackMode;
import org.renvaren.app.lib.model.Track;
import org.xml.sax.Attributes;

public class BloomPageParser {
	/**
	 * Receives the created chapters and tracks; set to picture-story pages when a background-image
	 * div appears.
	 */
	private Book book;

	public BloomPageParser(Book book) {
		this.book = book;
	}

	/**
	 * Joins the head and body with html and body tags, separated by the platform line separator,
	 * and stores the result on a chapter added to the book under pageNum.
	 */
	private Chapter createPage(String head, String body, int pageNum) {
		StringBuilder bldr;
		Chapter page;
		String endl;
		endl = System.getProperty("line.separator");

		bldr = new StringBuilder();
		bldr.append("<html>").append(endl);
		bldr.append(head).append(endl);
		bldr.append("<body>").append(endl);
		bldr.append(body).append(endl);
		bldr.append("</body>").append(endl);
		bldr.append("</html>");

		page = getBook().addChapter(pageNum);
		page.setHtml(bldr.toString());

		return page;
	}

	/**
	 * Otherwise adds a track numbered like the page, one audio file per usable sentence id, and
	 * background audio when given.
	 */
	private void fillPage(Chapter page, String background, String volume, String duration, List<String> ids, RecordingInfo recInfo) {
		Track track;
		AudioFile audioFile;

		// A page that already has a track is left untouched, so it is never filled twice.
		if (page.getTrack() == null) {

			track = getBook().addTrack(page.getNumber());
			if (StringUtils.isNotEmpty(duration)) {
				track.setDuration(duration);
			}

			if (!ids.isEmpty()) {
				for (String id : ids) {
					String path;
					path = toAudioFileName(id);
					// A null or empty id gives an empty path, for instance from a sentence span
					// with no id, and is skipped.
					if (StringUtils.isNotEmpty(path))
					{
						audioFile = track.addAudioFile(path);
						audioFile.setId(id);

						if (recInfo != null) {
							audioFile.setSource(recInfo.getSource());
						}
					}
				}
			}

			if (StringUtils.isNotEmpty(background)) {
				track.getBackgroundAudio().setFilename(StringUtils.getFileName(background));
				if (recInfo != null) {
					track.getBackgroundAudio().setSource(recInfo.getSource());
				}
				// Background audio makes the track play that file; without it, a book with
				// continuous audio continues from the previous page.
				track.setPlaybackMode(PlaybackMode.PLAY_FILE);
				if (StringUtils.isNotEmpty(volume)) {
					double volFraction;
					// The volume fraction is stored as a truncated whole percent, so 0.999 becomes
					// 99; a fraction of 0 or less leaves the volume unchanged.
					volFraction = track.parseVolume(volume);
					if (volFraction > 0.0)
					{
						track.getBackgroundAudio().setVolume((int) (volFraction * 100.0));
					}
				}
			} else if (getBook().hasContinuousAudio()) {
				track.setPlaybackMode(PlaybackMode.CONTINUE_FROM_PREVIOUS);
			}
		}
	}

	/**
	 * Sets the picture and rect only where the chapter has none yet; rectPicture may be null when
	 * no rect was found.
	 */
	private void applyPictureRect(Chapter page, String sPicture, PictureRect rectPicture) {
		if (!page.hasPicture() && StringUtils.isNotEmpty(sPicture)) {
			page.setPicture(sPicture);
		}
		if (!page.hasPictureRect()) {
			page.setPictureRect(rectPicture);
		}
	}

	// Bloom documents are recognised by this format marker.
	public static boolean isBloomDocument(String sHtml) {
		// A plain, case-sensitive substring test anywhere in the HTML.
		return sHtml.contains("BloomFormatVersion");
	}

	/**
	 * Substring tests on the class text, so any class containing "cover", such as "coverColor",
	 * also marks the page as non-content.
	 */
	private boolean isContentPage(String sClass) {
		boolean bSkip;
		boolean bIsCover;
		boolean bIsTitle;
		boolean bIsBack;

		bIsCover = sClass.contains("cover");
		bIsTitle = sClass.contains("titlePage");
		bIsBack = sClass.contains("bloom-backMatter");
		bSkip = bIsCover || bIsTitle || bIsBack;
		return !bSkip;
	}

	private String toAudioFileName(String sId) {
		return StringUtils.isNotEmpty(sId) ? sId + ".mp3" : "";
	}

	/**
	 * Non-greedy and DOTALL: takes the first head block across line breaks, tags included. Returns
	 * "" when there is none, for example when the head tag has attributes.
	 */
	private String extractHead(String sHtml) {
		Pattern pHead;
		Matcher mHead;
		String sHead;

		sHead = "";
		pHead = Pattern.compile("<head>.*?</head>", Pattern.DOTALL);
		mHead = pHead.matcher(sHtml);
		if (mHead.find()) {
			sHead = mHead.group(0);
		}
		return sHead;
	}

	public Book getBook() {
		return book;
	}

	public void parsePages(String sHtml, RecordingInfo recInfo) {
		Pattern pHtml;
		Matcher mHtml;
		boolean bIsPage;
		boolean bIsImg;
		boolean bIsText;
		boolean bIsContent;
		int nPageNumber;
		int nPagePos;
		int nPageEndPos;
		ArrayList<String> listAudioFiles;
		String sPicture;
		String sBackgroundImage;
		String sBackgroundAudio;
		String sBackgroundVolume;
		String sId;
		String sSrc;
		String sDuration;
		Chapter page;
		PictureRect rectPicture;
		CssStyle css;
		Attributes attrs;
		String sHead;

		sBackgroundAudio = null;
		sBackgroundVolume = null;
		sPicture = null;
		sDuration = null;
		// The head is read once and shared by every page.
		sHead = extractHead(sHtml);

		rectPicture = null;
		// Counts content pages only, starting at 1.
		nPageNumber = 1;
		// Stays -1 until the first bloom-page div; the checks below need a position above 0 before
		// a page is built.
		nPagePos = -1;
		bIsContent = true;
		listAudioFiles = new ArrayList<String>();

		// Matches only opening tags with a space after the name, up to the first '>'. Closing tags
		// and tags without attributes are never seen. Group 2 holds the raw attribute text.
		pHtml = Pattern.compile("<(div|span|img) (.*?)>");
		mHtml = pHtml.matcher(sHtml);
		while (mHtml.find()) {
			String sElement;

			sElement = mHtml.group(1);

			bIsPage = sElement.equalsIgnoreCase("div");
			bIsText = sElement.equalsIgnoreCase("span");
			bIsImg = sElement.equalsIgnoreCase("img");
			sElement = mHtml.group(2);
			attrs = XmlUtils.parseAttributes(sElement);
			sElement = attrs.getValue("class");
			if (sElement == null) {
				sElement = "";
			}

			if (bIsPage && sElement.contains("bloom-page")) {
				// This code has the responsibility for finishing the preceding page before it starts a new one.
				nPageEndPos = mHtml.start();
				// The previous page is built only if it was a content page. Its markup runs from
				// its own div up to this one, without the character just before this div's '<'.
				if (bIsContent && nPagePos > 0) {
					page = createPage(sHead, sHtml.substring(nPagePos, nPageEndPos - 1), nPageNumber);
					applyPictureRect(page, sPicture, rectPicture);
					fillPage(page, sBackgroundAudio, sBackgroundVolume, sDuration, listAudioFiles, recInfo);
					nPageNumber++;
				}

				// Resets state for the new page: its content flag, background audio attributes,
				// and an empty picture, rect and sentence list.
				bIsContent = isContentPage(sElement);
				sDuration = null; // previous page's duration should not apply to this page.
				listAudioFiles.clear();
				sBackgroundAudio = attrs.getValue("data-backgroundaudio");
				sBackgroundVolume = attrs.getValue("data-backgroundaudiovolume");
				sPicture = null;
				rectPicture = null;
				// The next page's markup starts at this div's '<'.
				nPagePos = nPageEndPos;
			} else if (bIsPage && sElement.contains("bloom-backgroundImage")) {
				// A style attribute is required here: if it is missing, getValue returns null and
				// replaceAll throws. &quot; becomes a single quote so the url('...') pattern below
				// can match.
				sElement = attrs.getValue("style").replaceAll("&quot;", "'");
				css = new CssStyle(sElement);
				sBackgroundImage = css.getProperty("background-image");
				if (StringUtils.isNotEmpty(sBackgroundImage)) {
					Pattern pImage;
					Matcher mImage;

					// Takes the path inside url('...'), so url('a.jpg') gives a.jpg. This replaces
					// any img found earlier on the page and blocks later ones.
					pImage = Pattern.compile("url\\('(.*?)'\\)");
					mImage = pImage.matcher(sBackgroundImage);
					if (mImage.find()) {
						sPicture = mImage.group(1);
					}
				}
				sElement = attrs.getValue("data-initialrect");
				if (StringUtils.isNotEmpty(sElement)) {
					rectPicture = new PictureRect();
					rectPicture.setInitialRect(sElement);
				}
				// The final rect is kept only when this element also supplied an initial rect.
				sElement = attrs.getValue("data-finalrect");
				if (StringUtils.isNotEmpty(sElement)) {
					if (rectPicture != null) {
						rectPicture.setFinalRect(sElement);
					}
				}
				// The duration may be null. Any background-image div switches the whole book to
				// picture-story pages.
				sDuration = attrs.getValue("data-duration");
				getBook().setPageKind(PageKind.PICTURE_STORY);
			} else if (bIsImg) {
				// The first picture found on the page is kept.
				sSrc = attrs.getValue("src");
				if (StringUtils.isNotEmpty(sSrc) && sPicture == null) {
					sPicture = sSrc;
				}
			} else if (bIsText && sElement.contains("audio-sentence")) {
				// Every audio-sentence span adds its id, even a null one. Document order becomes
				// the track's audio file order.
				sId = attrs.getValue("id");
				listAudioFiles.add(sId);
			}
		}

		// The code inside the while loop has finished the next-to-last page, if we have been
		// doing content pages so far.
		// This code has the responsibility for finishing the final page, if we were doing
		// content pages.
		if (bIsContent && nPagePos > 0) {
			String pageHtml;

			// The last page runs to the end of the input, so every closing body and html tag is
			// removed; createPage adds its own.
			pageHtml = sHtml.substring(nPagePos).replace("</html>", "").replace("</body>", "");
			page = createPage(sHead, pageHtml, nPageNumber);
			applyPictureRect(page, sPicture, rectPicture);
			fillPage(page, sBackgroundAudio, sBackgroundVolume, sDuration, listAudioFiles, recInfo);
		}

	}
}
