/*
 * Labeled times searched in list order. valueAtOrBefore and nameAfter assume ascending times.
 */
package org.renvaren.app.lib.timing;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtils;

public class TimingList extends ArrayList<Timing> {
	public TimingList() {
		super();

	}

	/**
	 * Stops at the first later entry and returns the last time not past the given one, or 0. With
	 * times 100, 200, 300 and 250 it gives 200.
	 */
	public int valueAtOrBefore(int time) {
		int val;

		val = 0;
		for (Timing timing : this) {
			if (timing.getTime() > time)
				break;
			val = timing.getTime();
		}

		return val;
	}

	/**
	 * Case-insensitive; the loop never stops early, so the last match wins. Returns -1 when
	 * absent.
	 */
	public int valueForName(String name) {
		int val;

		val = -1;
		for (Timing timing : this) {
			val = timing.getLabel().equalsIgnoreCase(name) ? timing.getTime() : val;
		}

		return val;
	}

	/**
	 * First entry strictly after startTime, optionally with a non-blank label; null if none. The
	 * label may be blank when no name is required.
	 */
	public String nameAfter(int startTime, boolean bRequireName) {
		String sRet;
		sRet = null;
		for (Timing timing : this) {
			if (timing.getTime() > startTime && (!bRequireName || StringUtils.isNotBlank(timing.getLabel()))) {
				sRet = timing.getLabel();
				break;
			}
		}

		return sRet;
	}

	public void addTiming(String label, int time) {
		add(new Timing(label, time));
	}

	public boolean containsName(String name) {
		boolean bRet;
		bRet = false;
		for (Timing timing : this) {
			if (timing.getLabel().equalsIgnoreCase(name)) {
				bRet = true;
				break;
			}
		}

		return bRet;
	}

}
