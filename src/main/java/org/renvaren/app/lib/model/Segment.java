/*
 * Mutable segment carrying a text, a label and a Book reference, all null until set through the
 * setters.
 */
package org.renvaren.app.lib.model;

public class Segment {
	private String text;
	private String label;
	private Book info;

	public Segment() {
	}

	public String getText() {
		return this.text;
	}

	public void setText(String sText) {
		this.text = sText;
	}

	public void setInfo(Book info) {
		this.info = info;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String labelNew) {
		label = labelNew;
	}

	public Book getInfo() {
		return info;
	}
}
