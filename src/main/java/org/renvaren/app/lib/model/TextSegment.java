/*
 * Segment subtype with no added fields or behavior; PageContent stores these.
 */
package org.renvaren.app.lib.model;

public class TextSegment extends Segment {
	public TextSegment() {
		super();
	}
}
