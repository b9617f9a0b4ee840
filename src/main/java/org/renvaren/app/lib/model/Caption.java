/*
 * Mutable holder for one caption string, assigned through its setter.
 */
package org.renvaren.app.lib.model;

public class Caption {
	private String text;

	public Caption() {
	}

	public void setText(String text) {
		this.text = text;
	}
}
