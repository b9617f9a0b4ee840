package org.renvaren.app.lib.common.model;

/**
 * By default a search is visible, disabled and has zero hits.
 */
public class SearchOptions {
    private String name;
    private String title;
    /**
     * count is whatever the caller sets. It is separate from hits, which only incrementHits
     * changes.
     */
    private int count;
    private boolean visible = true;
    private boolean enabled = false;
    private int hits = 0;

    public SearchOptions() {
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    public int getHits() {
        return hits;
    }

    /**
     * No reset is shown here, so hits only grow for the life of this object.
     */
    public void incrementHits() {
        hits += 1;
    }
}
