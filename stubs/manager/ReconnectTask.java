package manager;

/** Stand-in for socket.io's scheduled reconnect timer task; {@code manager} is the ConnectionManager. */
public final class ReconnectTask {
    public final Object manager;

    public ReconnectTask(Object manager) {
        this.manager = manager;
    }
}
