/*
 * Adds a title to an attribute map. withTitle returns the subtype, so call it before the inherited
 * put methods, which return AttributeMap.
 */
package org.renvaren.app.lib.common.notify;

public class NamedAttributeMap extends AttributeMap {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NamedAttributeMap withTitle(String title) {
        setTitle(title);
        return this;

    }

}
