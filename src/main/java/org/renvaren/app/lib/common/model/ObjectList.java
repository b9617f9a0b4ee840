/*
 * An untyped list; ServiceConfig holds one as its items.
 */
package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

public class ObjectList extends ArrayList<Object> {
    public ObjectList() {
    }
}
