package org.renvaren.app.lib.common.notify;

/**
 * Counts sent to listeners, e.g. the play duration of a book.
 */
public class Statistics extends Record {
    /**
     * Stores the count as an int attribute under the key.
     */
    public void put(String key, int value) {
        putInt(key, value);
    }
}
