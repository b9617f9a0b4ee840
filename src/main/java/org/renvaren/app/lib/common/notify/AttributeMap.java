/*
 * A serializable attribute bag that keeps strings and ints in two separate maps, so one key can
 * hold a string and an int at once; both put methods return this for chaining.
 */
package org.renvaren.app.lib.common.notify;

import java.io.Serializable;
import java.util.HashMap;

public class AttributeMap implements Serializable {
    private HashMap<String, String> values = new HashMap<String, String>();
    private HashMap<String, Integer> intValues = new HashMap<String, Integer>();

    public AttributeMap() {
    }

    public AttributeMap putInt(String key, int value) {
        intValues.put(key, new Integer(value));

        return this;
    }

    /**
     * The int under the key; 0 when there is none.
     */
    public int getInt(String key) {
        Integer value = intValues.get(key);
        return value != null ? value.intValue() : 0;
    }

    /**
     * A later put under the same key replaces the earlier string.
     */
    public AttributeMap putString(String key, String value) {
        values.put(key, value);

        return this;
    }
}
