/*
 * Pairs a range with a text; both are set in the constructor and only read after that.
 */
package org.renvaren.app.lib.model;

public class RangeText {
	private Range range;
	private String text;

	public RangeText(Range rangeIn, String textIn) {
		this.range = rangeIn;
		this.text = textIn;
	}

	public Range getRange() {
		return this.range;
	}

	public String getText() {
		return this.text;
	}
}
