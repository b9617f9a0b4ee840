/*
 * A list of named items looked up by name, case-insensitively, taking the first match. getOrCreate
 * finds an item or appends one, so "Title" and "title" share a single item. createItem appends
 * even when the name is already present, and resetAll clears every value to null but keeps the
 * items.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

public class NamedItemList extends ArrayList<NamedItem> {
    public NamedItemList() {
    }

    public NamedItem createItem(String name) {
        NamedItem item = new NamedItem();

        item.setName(name);
        add(item);

        return item;
    }

    public void resetAll() {
        for (NamedItem item: this) {
            item.setValue(null);
        }
    }

    public NamedItem getOrCreate(String name) {
        NamedItem item = findByName(name);
        if (item == null) {
            item = createItem(name);
        }

        return item;
    }

    public NamedItem findByName(String name) {
        NamedItem found = null;

        for (NamedItem item: this) {
            if (item.getName().equalsIgnoreCase(name)) {
                found = item;
                break;
            }
        }

        return found;
    }
}
