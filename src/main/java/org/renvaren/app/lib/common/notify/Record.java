package org.renvaren.app.lib.common.notify;

/**
 * A notification that a Notifier dispatches to its listeners.
 */
public class Record extends AttributeMap {
}
