/*
 * Only style mode, SINGLE_LINE, which Style.getCss takes as a parameter.
 */
package org.renvaren.app.lib.common.model.styles;

public enum StyleMode {
    SINGLE_LINE;
}
