/*
 * Declares a single target type, APP, and no other.
 */
package org.renvaren.app.lib.common.types;

public enum TargetType {
    APP;
}
