/*
 * Keeps entries in insertion order and finds them by headword, ignoring case.
 */
package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.List;

public class Glossary {
	private List<Entry> entries = new ArrayList<Entry>();

	public Glossary() {
	}

	/**
	 * Returns null for an index at or past the end; a negative index reaches the list, which
	 * throws.
	 */
	public Entry getEntry(int idx) {
		Entry entry;

		entry = null;
		if (idx < this.entries.size()) {
			entry = this.entries.get(idx);
		}
		return entry;
	}

	public Entry addEntry(String headword) {
		Entry entryNew;

		entryNew = new Entry(headword);
		this.entries.add(entryNew);
		return entryNew;
	}

	public void clearEntries() {
		this.entries.clear();
	}

	/**
	 * Two passes: first a case-insensitive match on each stored headword, then on each trimmed
	 * headword. The earliest matching entry wins, so duplicates give the first index. Returns -1
	 * if neither pass matches.
	 */
	public int indexOfEntry(String headword) {
		int iRet;

		iRet = -1;
		for (Entry entry : this.entries) {
			if (headword.equalsIgnoreCase(entry.getHeadword())) {
				iRet = this.entries.indexOf(entry);
				break;
			}
		}
		if (iRet == -1) {
			// didn't find exact match; try the trimmed headword.
			for (Entry entry : this.entries) {
				if (headword.equalsIgnoreCase(entry.getTrimmedHeadword())) {
					iRet = this.entries.indexOf(entry);
					break;
				}
			}
		}
		return iRet;
	}

	public boolean isEmpty() {
		return this.entries.isEmpty();
	}
}
