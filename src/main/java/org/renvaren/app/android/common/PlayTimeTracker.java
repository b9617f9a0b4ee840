package org.renvaren.app.android.common;

import java.util.Calendar;

import org.renvaren.app.lib.common.notify.Extras;
import org.renvaren.app.lib.common.notify.Statistics;

/**
 * The Class PlayTimeTracker.
 */
public class PlayTimeTracker
{
	/** The extras. */
	private Extras extras;

	/** The statistics. */
	private Statistics statistics;
	
	/** The start time. */
	private long startTime;
	
	/** The source. */
	private ItemSource source;
	
	/**
	 * Instantiates a new play time tracker.
	 *
	 * @param source the source
	 */
	public PlayTimeTracker(ItemSource source)
	{
		this.extras = new Extras();
		this.statistics = new Statistics();
		this.startTime = 0;
		this.source = source;
	}
	
	/**
	 * Record play time (duration).
	 *
	 * @param duration the duration
	 */
	private void recordDuration(int duration)
	{
		// The same statistics object is reused, and playDuration is overwritten on each call.
		statistics.put("playDuration", duration);
		source.dispatch(statistics);
	}
	
	/**
	 * Flush the extras which are owned by this class.
	 */
	private void flushExtras()
	{
		source.dispatch(extras);
	}
	
	/**
	 * Sets the statistics.
	 *
	 * @param value the value
	 * @return the play time tracker
	 */
	public PlayTimeTracker setStatistics(Statistics value)
	{
		// Replacing the object affects only later dispatches.
		statistics = value;
		return this;
	}
	
	/**
	 * Sets the extras.
	 *
	 * @param value the new extras
	 * @return the play time tracker
	 */
	public PlayTimeTracker setExtras(Extras value)
	{
		this.extras = value;
		return this;
	}
	
	/**
	 * Start.
	 */
	public void start()
	{
		startTime = Calendar.getInstance().getTimeInMillis();
		// Extras are dispatched on every start, including each resume.
		flushExtras();
	}

	/**
	 * Stop.
	 */
	public void stop()
	{
		long now = Calendar.getInstance().getTimeInMillis();
		// Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2, 499 ms gives 0. A
		// startTime of 0 means not started, so a stop without a start, or a second stop, records
		// nothing.
		int duration = startTime == 0 ? (int)startTime : (int)((now - startTime + 500) / 1000);
		startTime = 0;
		if (duration > 0)
			recordDuration(duration);
	}

	/**
	 * Resume.
	 */
	public void resume()
	{
		start();
	}

	/**
	 * Pause.
	 */
	public void pause()
	{
		stop();
	}
	
	/**
	 * On activity stop.
	 */
	public void onActivityStop()
	{
		stop();
	}
	
	/**
	 * On activity destroy.
	 */
	public void onActivityDestroy()
	{
		stop();
	}
}
