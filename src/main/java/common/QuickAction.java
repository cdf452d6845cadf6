/*
 * Each name becomes a package-qualified action string through ActionExtensions.quickActionName.
 */
package common;

/**
 * The quick actions a shortcut or the tile sends to QuickActionActivity.
 */
public enum QuickAction {
    START,
    STOP,
    TOGGLE
}
