/*
 * List of ranges whose addRange returns the index of the added range.
 */
package org.renvaren.app.lib.model;

import java.util.ArrayList;

public class RangeList extends ArrayList<Range> {

	public RangeList() {
		super();
	}

	public int addRange(Range range) {
		this.add(range);
		return this.size() - 1;
	}

}
