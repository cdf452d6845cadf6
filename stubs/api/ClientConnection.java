package api;

import client.ApiClient;
import java.util.ArrayDeque;

/** Stand-in for Play services' per-API connection: calls queued until its client is connected. */
public final class ClientConnection {
    public final ApiClient client;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    public ClientConnection(ApiClient client) {
        this.client = client;
    }

    /** Runs the queued calls while the client is connected. */
    public void process() {
        Runnable call;
        while (client.connected && (call = queue.poll()) != null) {
            call.run();
        }
    }
}
