package org.renvaren.app.lib.model;

/**
 * Cover page - mostly just a flag here.
 */
public class CoverPage extends Chapter {
	public CoverPage() {
		// Chapter numbers 0, 0 mark the cover; the cover flag is what distinguishes it from real
		// chapters.
		super(0, 0);
		setCover(true);
	}
}
