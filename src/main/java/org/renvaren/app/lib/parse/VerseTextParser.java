/*
 * Reads tab-separated timing lines into a track's verse references and sorts each reference's text
 * into phrase, verse or heading level. parse compiles the phrase pattern that parseLine needs, so
 * parseLine is only reached through parse. Each line with two tabs adds a reference from its first
 * two fields and parses its third field. A reference covering one verse is extended to the start
 * of the next line. The reference list is finished once, after all lines are read.
 */
package org.renvaren.app.lib.parse;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.model.ReferenceLevel;
import org.renvaren.app.lib.model.Track;
import org.renvaren.app.lib.model.VerseReference;

public class VerseTextParser {
	/**
	 * Null until parse runs; each parse call rebuilds it from that call's phrase list.
	 */
	Pattern phrasePattern = null;
	/**
	 * Compiled on first use and reused.
	 */
	Pattern headingPattern = null;

	public VerseTextParser() {
	}

	private Pattern getHeadingPattern() {
		if (headingPattern == null)
			headingPattern = Pattern
					.compile("^([0-9]*)([a-z]+)([0-9]+)$");
		return headingPattern;
	}

	/**
	 * Phrases with a character other than a digit or '-' become alternatives tried before the
	 * built-in number and number-number forms. They are inserted as raw regex. Groups: 1 label, an
	 * optional '=', 2 lowercase part, 3 repeat run after '_', 4 trailing punctuation.
	 */
	private void compilePhrasePattern(List<String> phrases) {
		StringBuilder bldr = new StringBuilder();
		if (phrases != null) {
			for (String phrase : phrases)
				if (hasNonNumericChar(phrase))
					bldr.append(phrase).append("|");
		}
		String sPhrase = bldr.toString() + "(?:[0-9]+(?:\\-[0-9]+)?)";
		phrasePattern = Pattern
				.compile("^(" + sPhrase + ")?(?:=?)([a-z]*)(?:_([0-9]+))?([,.!?:;-]*)$");
	}

	/**
	 * Level follows the match: a run or a part gives phrase level, neither gives verse level. No
	 * phrase match falls back to the heading pattern, and no match at all stays NONE. For example,
	 * "3a_2," gives label 3, part a, repeat 2 and punctuation ','.
	 */
	private void parseLine(VerseReference verseRef, String sTextIn) {
		String sText;
		String sPhrase;
		String sPart;
		String sRun;
		String sPunct;
		int iRep;
		ReferenceLevel keyLevel;
		Matcher m;

		sText = StringUtils.normalize(sTextIn);

		keyLevel = ReferenceLevel.NONE;
		m = this.phrasePattern.matcher(sText);
		if (m.find()) {
			sPhrase = (m.group(1) != null) ? m.group(1) : "";
			sPart = (m.group(2) != null) ? m.group(2) : "";
			sRun = m.group(3);
			sPunct = m.group(4);
			if (StringUtils.isNotEmpty(sPunct)) {
				verseRef.setPunctuation(sPunct);
			}

			if (StringUtils.isNotEmpty(sRun)) {
				keyLevel = ReferenceLevel.PHRASE_LEVEL;
				verseRef.setVerseLabel(sPhrase);
				verseRef.setPart(sPart);
				iRep = StringUtils.toInt(sRun);
				// A run of 1 still gives phrase level but leaves the repeat count unset.
				if (iRep > 1) {
					verseRef.setRepeatCount(iRep);
				}
			}
			else if (StringUtils.isNotEmpty(sPart)) {
				keyLevel = ReferenceLevel.PHRASE_LEVEL;
				verseRef.setVerseLabel(sPhrase);
				verseRef.setPart(sPart);
			} else {
				// Also reached for text that is empty after normalizing, since every group is
				// optional; that gives an empty label.
				keyLevel = ReferenceLevel.VERSE_LEVEL;
				verseRef.setVerseLabel(sPhrase);
			}
		} else {
			m = getHeadingPattern().matcher(sText);
			if (m.find()) {
				sPhrase = m.group(1) != null ? m.group(1) : "";
				verseRef.setVerseLabel(sPhrase);
				// The whole normalized text is kept as the heading.
				verseRef.setHeading(sText);

				keyLevel = ReferenceLevel.HEADING_LEVEL;
			}
		}

		verseRef.setLevel(keyLevel);
	}

	/**
	 * "1-2" gives false and "1a" gives true; purely numeric phrases are left to the built-in
	 * number alternative.
	 */
	private boolean hasNonNumericChar(String phrase) {
		boolean has;
		char ch;
		has = false;
		for (int i = 0; i < phrase.length(); i++) {
			ch = phrase.charAt(i);
			if (!Character.isDigit(ch) && ch != '-') {
				has = true;
				break;
			}
		}
		return has;
	}

	public void parse(List<String> lines, Track trackIn, List<String> phrases) {
		int nFirstTab;
		int nSecondTab;
		String sStart;
		String sText;
		VerseReference refVerse = null;
		boolean bIsOneVerse;

		compilePhrasePattern(phrases);
		bIsOneVerse = false;
		for (String line : lines) {
			nFirstTab = line.indexOf("\t");
			// A line with no tab after its first character is ignored, and it does not end the
			// previous verse either.
			if (nFirstTab > 0) {

				sStart = line.substring(0, nFirstTab);

				// The previous single-verse reference is extended to this line's start before
				// the new one is added.
				if (bIsOneVerse && refVerse != null)
					refVerse.setEnd(sStart);

				// With only one tab, the line ends a preceding single verse but adds nothing and
				// keeps the flag, so the next line extends that verse again.
				nSecondTab = line.indexOf("\t", nFirstTab + 1);
				if (nSecondTab > 0) {
					sText = line.substring(nSecondTab + 1).trim();
					// Lines whose text is "-" or "." add no reference, but a preceding single
					// verse still ends where they start.
					if (!sText.equals("-") && !sText.equals(".")) {
						// The first field is the start and the second the end. A reference whose
						// start and end compare equal here is a single verse, and the next line's
						// start becomes its end.
						refVerse = trackIn.addReference(sStart, line.substring(nFirstTab + 1, nSecondTab));
						bIsOneVerse = (refVerse.getStart() == refVerse.getEnd());
						parseLine(refVerse, sText);
					} else {
						// The verse before has ended here, so later lines do not extend it.
						bIsOneVerse = false;
					}
				}
			}
		}

		// Runs once after all lines, even when no line added a reference.
		trackIn.getReferences().finish();
	}

}
