/*
 * List of notes that can report whether any of them has the key "v".
 */
package org.renvaren.app.lib.model;

import java.util.ArrayList;

public class NoteList extends ArrayList<Note> {
	public NoteList() {
		super();
	}

	public boolean containsVerseNote() {
		boolean bRet;

		bRet = false;
		for (Note note : this) {
			if (note.getKey().equals("v")) {
				bRet = true;
				break;
			}

		}
		return bRet;
	}
}
