/*
 * Pairs a headword with a sense list and a range list, both created empty by the constructor.
 */
package org.renvaren.app.lib.model;

import org.renvaren.app.lib.common.util.StringUtils;

public class Entry {
	private String headword;

	private NoteList senses;
	private RangeList ranges;

	public Entry(String headword) {
		this.headword = headword;
		this.senses = new NoteList();
		this.ranges = new RangeList();
	}

	public String getHeadword() {
		return this.headword;
	}

	public NoteList getSenses() {
		return this.senses;
	}

	/**
	 * Simplified then trimmed copy of the headword, used by Glossary.indexOfEntry as a fallback
	 * match key.
	 */
	public String getTrimmedHeadword() {
		return StringUtils.simplify(this.headword).trim();
	}
}
