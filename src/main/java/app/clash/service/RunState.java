/*
 * Four run states. TileAction maps them by ordinal, so their declaration order matters.
 */
package app.clash.service;

public enum RunState {
    STARTED,
    STARTING,
    STOPPING,
    STOPPED
}
