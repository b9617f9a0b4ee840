package org.renvaren.app.lib.model;

import java.util.ArrayList;

// Generic ArrayList used to accumulate elements of different objects in the same list.
public class MixedList extends ArrayList<Object> {

	/**
	 * Elements are untyped; callers must check types when reading.
	 */
	public MixedList() {
		super();
	}
}
