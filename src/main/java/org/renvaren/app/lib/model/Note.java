/*
 * A keyed note with a source and a text that can grow by appending. The copy constructor copies
 * the three field references.
 */
package org.renvaren.app.lib.model;

import org.renvaren.app.lib.common.util.StringUtils;

public class Note {

	private String key;
	private String source;
	private String text;

	public Note(String key, String source, String text) {
		this.key = key;
		this.source = source;
		this.text = text;
	}

	public Note(Note src) {
		this.key = src.getKey();
		this.source = src.getSource();
		this.text = src.getText();
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * Adds a single space only when the current text is not empty, otherwise replaces it: "a" then
	 * "b" gives "a b".
	 */
	public void appendText(String text) {
		if (StringUtils.isNotEmpty(this.text))
			this.text += " " + text;
		else
			this.text = text;
	}

	public String getSource() {
		return this.source;
	}

	public String getText() {
		return this.text;
	}

	public boolean hasText() {
		return StringUtils.isNotEmpty(this.text);
	}

}
