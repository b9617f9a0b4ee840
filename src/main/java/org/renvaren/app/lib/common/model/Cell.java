/*
 * Plain holder for a cell's label, width and height; both offsets start at zero, and the
 * no-argument constructor leaves the size at zero and the label null.
 */
package org.renvaren.app.lib.common.model;

public class Cell {
    private int offsetX = 0;
    private int offsetY = 0;
    private int width;
    private int height;
    private String label;

    public Cell() {
    }

    public Cell(String str, int width, int height) {
        setLabel(str);
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLabel() {
        return label;
    }
}
