/*
 * An ordered list of named sections. addSection appends without checking names, and findSection
 * returns the first section whose name matches exactly and case-sensitively, or null.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

public class SectionList extends ArrayList<Section> {
    public Section addSection(String name) {
        Section section = new Section(name);
        add(section);

        return section;
    }

    public Section findSection(String name) {
        Section found = null;

        for (Section section: this) {
            if (section.getName().equals(name)) {
                found = section;
                break;
            }
        }

        return found;
    }
}
