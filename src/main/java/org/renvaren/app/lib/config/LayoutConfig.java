/*
 * Holds whether one layout is enabled and its panes' collection references, first pane first; the
 * copy constructor and the value-based equals let a changed copy be compared with the original.
 */
package org.renvaren.app.lib.config;

/**
 * One layout: whether it is offered, and the collections its panes show.
 */
public class LayoutConfig {
    private boolean enabled;
    private LayoutReferenceList references = new LayoutReferenceList();

    public LayoutConfig() {
    }

    public LayoutConfig(LayoutConfig other) {
        enabled = other.enabled;
        // Copies the list, so adding or removing panes on the copy leaves the other's list
        // unchanged.
        references.addAll(other.references);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LayoutReferenceList getReferences() {
        return references;
    }

    public boolean hasReferences() {
        return !references.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LayoutConfig
            && enabled == ((LayoutConfig) other).enabled
            && references.equals(((LayoutConfig) other).references);
    }

    @Override
    public int hashCode() {
        // Omits enabled yet stays consistent with equals, since equal configs always have equal
        // references.
        return references.hashCode();
    }
}
