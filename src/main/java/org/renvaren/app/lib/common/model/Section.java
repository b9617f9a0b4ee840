/*
 * A named list of cells; addCell appends a new empty cell and returns it so the caller can fill in
 * its label and size.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

public class Section extends ArrayList<Cell> {
    private String name;

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Cell addCell() {
        Cell cell = new Cell();
        add(cell);

        return cell;
    }
}
