package org.renvaren.app.lib.common.sections;

/**
 * A part of a project as shown to the user, named by its reference, e.g. "Genesis 1".
 */
public class Section {
    private String reference;

    /**
     * The reference is set once here; no setter changes it.
     */
    public Section(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
