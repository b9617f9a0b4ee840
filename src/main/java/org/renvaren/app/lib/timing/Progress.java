/*
 * Holds a named progress report with a script and a percent. The complete flag is true after the
 * no-argument constructor and false after the named one. isSameAs compares reports, ignoring the
 * flag, and toString formats them.
 */
package org.renvaren.app.lib.timing;

public class Progress {
	private boolean complete = true;
	private String script;
	private String name;
	private int percent;

	public Progress() {

	}

	public Progress(String sName) {
		this.script = "";
		this.name = sName;
		this.percent = 0;
		this.complete = false;
	}

	public String getName() {
		return this.name;
	}

	public void setPercent(int iPercent) {
		this.percent = iPercent;
	}

	public void setName(String sName) {
		this.name = sName;
	}

	public void setComplete(boolean b) {
		this.complete = b;
	}

	/**
	 * Percent must match. Name and script are compared only when this object's value is non-null,
	 * so a null name here matches a name of "x" there.
	 */
	public boolean isSameAs(Progress progress) {
		boolean bIsSame;

		bIsSame = this.percent == progress.getPercent();
		if (bIsSame && this.name != null) {
			bIsSame = this.name.equals(progress.getName());
		}

		if (bIsSame && this.script != null) {
			bIsSame = this.script.equals(progress.getScript());
		}
		return bIsSame;
	}

	public String getScript() {
		return this.script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public int getPercent() {
		return this.percent;
	}

	public boolean isComplete() {
		return this.complete;
	}

	/**
	 * Name "Load", script "" and 40 give "Load, , 40%"; null parts are left out.
	 */
	@Override
	public String toString() {
		String s;
		s = "";

		if (this.name != null) {
			s = this.name + ", ";
		}

		if (this.script != null) {
			s += this.script + ", ";
		}

		s += Integer.toString(this.percent) + "%";

		return s;
	}
}
