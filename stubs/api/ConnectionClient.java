package api;

import result.ConnectionResult;

/** Stand-in for Play services' GMS client, which reports its connection results to a listener. */
public final class ConnectionClient {
    public interface Listener {
        void report(ConnectionResult result);
    }

    public final Listener listener;

    public ConnectionClient(Listener listener) {
        this.listener = listener;
    }
}
