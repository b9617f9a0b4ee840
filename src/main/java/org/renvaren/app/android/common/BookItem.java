package org.renvaren.app.android.common;

import org.renvaren.app.lib.common.model.Book;
import org.renvaren.app.lib.common.notify.Event;
import org.renvaren.app.lib.common.notify.Listener;
import org.renvaren.app.lib.common.notify.Message;
import org.renvaren.app.lib.common.notify.NamedAttributeMap;
import org.renvaren.app.lib.common.notify.Record;
import org.renvaren.app.lib.common.notify.Statistics;

/**
 * A book of the project as the ItemSource sees it. It adds up the listening time of its book: the
 * extras that the PlayTimeTracker sends when playing starts carry, as their title, the id of the
 * book being played, and the statistics that it sends when playing stops carry the seconds
 * played ("playDuration").
 */
public class BookItem implements Listener
{
	/** The book. */
	private Book book;

	/** True while this item's book is the one being played. */
	private boolean playing = false;

	/** The listening time in seconds. */
	private int playTime = 0;

	public void setBook(Book value)
	{
		book = value;
	}

	public Book getBook()
	{
		return book;
	}

	/**
	 * Gets the time that the book has been listened to.
	 *
	 * @return the time in seconds
	 */
	public int getPlayTime()
	{
		return playTime;
	}

	@Override
	public void handle(Event event)
	{
	}

	@Override
	public void handle(Message message)
	{
	}

	@Override
	public void handle(NamedAttributeMap attributes)
	{
		// Each start of playing decides again: a title naming another book, or a null book, stops
		// this item counting.
		playing = book != null && book.getId().equals(attributes.getTitle());
	}

	@Override
	public void handle(Record record)
	{
		// Only statistics that arrive while this item's book plays are added; other records leave
		// the time as it is.
		if (playing && record instanceof Statistics)
			playTime += record.getInt("playDuration");
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
		// After this, statistics are not counted until the next start names this book again.
		playing = false;
	}
}
