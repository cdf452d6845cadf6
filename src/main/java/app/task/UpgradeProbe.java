/*
 * Single-element arrays let the probe's callbacks read and replace failed, cleanup and transport
 * through this one shared object while the fields stay final; socket never changes.
 */
package app.task;

/**
 * The state an engine.io transport probe shares with its callbacks (RunnableTask kind 1 finishes the upgrade):
 * whether the probe failed, the socket, the cleanup of the probe's listeners and the probed transport.
 */
public final class UpgradeProbe {
    public final boolean[] failed = {false};
    public final EngineSocket socket;
    public final Runnable[] cleanup = {null};
    public final Transport[] transport;

    public UpgradeProbe(EngineSocket socket, Transport transport, Runnable cleanup) {
        this.socket = socket;
        this.transport = new Transport[] {transport};
        this.cleanup[0] = cleanup;
    }
}
