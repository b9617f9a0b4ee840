/*
 * A list of verse groups; addGroup appends a new empty group and returns it for filling.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

public class VerseGroupList extends ArrayList<VerseGroup> {
    public VerseGroup addGroup() {
        VerseGroup group = new VerseGroup();
        add(group);

        return group;
    }
}
