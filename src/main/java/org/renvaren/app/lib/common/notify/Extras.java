package org.renvaren.app.lib.common.notify;

/**
 * Named attributes sent to listeners, e.g. the title of the book being played.
 */
public class Extras extends NamedAttributeMap {
}
