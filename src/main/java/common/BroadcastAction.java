/*
 * ActionExtensions turns each name into a package-qualified action string.
 */
package common;

/**
 * The system events ServiceBroadcastReceiver handles.
 */
public enum BroadcastAction {
    VPN_START_REQUESTED,
    VPN_REVOKED
}
