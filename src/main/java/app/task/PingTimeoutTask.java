/*
 * Holds the one socket a ping-timeout callback closes; the timing itself lives elsewhere.
 */
package app.task;

/** The ping timeout of an engine.io socket: RunnableTask kind 0 closes {@code socket} when it fires. */
public final class PingTimeoutTask {
    public final EngineSocket socket;

    public PingTimeoutTask(EngineSocket socket) {
        this.socket = socket;
    }
}
