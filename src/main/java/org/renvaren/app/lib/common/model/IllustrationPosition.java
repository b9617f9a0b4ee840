/*
 * Eight positions: the four corners and the four sides between them.
 */
package org.renvaren.app.lib.common.model;

public enum IllustrationPosition {
    TOP_LEFT, TOP, TOP_RIGHT, LEFT, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT;
}
