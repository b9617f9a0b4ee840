/*
 * Parses a reference string into an optional prefix, a name, a start copied into end, and a
 * first/last pair taken from a dashed number range. formatNumbers turns first and last back into
 * text.
 */
package org.renvaren.app.lib.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.NumberUtils;
import org.renvaren.app.lib.common.util.StringUtils;

public class Range {
	private String prefix;
	private String name;
	private int start;
	private int end;
	private int first;
	private int last;

	public Range(String sRef) {
		String sRange;
		Pattern p;
		Matcher m;

		// With a null or empty reference nothing is assigned, so the strings stay null and the
		// numbers 0.
		if (StringUtils.isNotEmpty(sRef)) {
			// An optional word prefix before '|', a required word, then up to two number groups,
			// each after any one character: "p|Name.3.4-6" gives prefix p, name Name, start 3 and
			// range 4-6.
			p = Pattern
					.compile("(?:(\\w+)\\|)?(\\w+)(?:.([0-9-]+))?(?:.([0-9-]+))?");
			m = p.matcher(sRef);
			if (m.find()) {
				this.prefix = m.group(1);
				this.name = m.group(2);
				sRange = m.group(3);
				// Start and end are set only when the third group passes isInteger; otherwise both
				// stay 0.
				if (StringUtils.isInteger(sRange)) {
					this.start = StringUtils.toInt(sRange);
					this.end = this.start;
				}
				sRange = m.group(4);
				if (StringUtils.isNotEmpty(sRange))
					parseRange(sRange);
			} else {
				// Group 2 needs just one word character, so this branch runs only when the string
				// has none.
				this.prefix = "";
				this.name = "";
				this.start = 0;
				this.end = 0;
				this.first = 0;
				this.last = 0;
			}
		}
	}

	/**
	 * End begins equal to start, and the range string fills first and last.
	 */
	public Range(String sNameIn, int iStart, String sRangeIn) {
		this.name = sNameIn;
		this.start = iStart;
		this.end = iStart;
		parseRange(sRangeIn);
	}

	/**
	 * En dashes become '-' and digits are normalized before the split at the first dash: "4-6"
	 * gives 4 and 6, "7" gives 7 and 0, empty gives 0 and 0. A dash at index 0 is not a separator,
	 * so the whole string goes to parseInt.
	 */
	private void parseRange(String sRangeIn) {
		String sRange;
		String sFirst;
		String sLast;
		int iDash;

		if (StringUtils.isNotEmpty(sRangeIn)) {
			sRange = StringUtils.normalizeDigits(sRangeIn.replace("\u2013", "-"));
			iDash = sRange.indexOf("-");

			if (iDash > 0) {
				sFirst = sRange.substring(0, iDash);
				this.first = NumberUtils.parseInt(sFirst);
				sLast = sRange.substring(iDash + 1);
				this.last = NumberUtils.parseInt(sLast);
			} else {
				this.first = NumberUtils.parseInt(sRange);
				this.last = 0;
			}
		} else {
			this.first = 0;
			this.last = 0;
		}
	}

	public String getName() {
		return this.name;
	}

	public void setLast(String sLast) {
		if (StringUtils.isNotEmpty(sLast))
			this.last = NumberUtils.parseInt(sLast);
		else
			this.last = 0;
	}

	public void setEnd(int iEnd) {
		this.end = iEnd;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * True only once end has moved past start, for example through setEnd.
	 */
	public boolean isRange() {
		return (this.end > this.start);
	}

	/**
	 * Empty unless first is positive. Last is added only when it is positive and start equals end:
	 * first 4, last 6 gives "4-6", but with end beyond start it gives "4".
	 */
	public String formatNumbers() {
		String sRet;
		sRet = "";
		if (this.first > 0) {
			sRet = Integer.toString(this.first);
			if (this.last > 0 && !this.isRange()) {
				sRet = sRet + "-" + Integer.toString(this.last);
			}
		}
		return sRet;
	}

	public boolean hasFirst() {
		return (this.first > 0);
	}

	public int getFirst() {
		return this.first;
	}

	public int getLast() {
		return this.last;
	}
}
