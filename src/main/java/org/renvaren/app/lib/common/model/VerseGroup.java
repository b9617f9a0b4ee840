/*
 * An ordered group of verse items. addItem builds a VerseText from raw text, appends it and
 * returns it, and getItems returns the list field itself.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;
import java.util.List;

public class VerseGroup {
    private List<VerseText> items = new ArrayList<VerseText>();

    public List<VerseText> getItems() {
        return items;
    }

    public VerseText addItem(String text) {
        VerseText item = new VerseText(text);
        items.add(item);

        return item;
    }
}
