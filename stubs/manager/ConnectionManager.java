package manager;

import emitter.Emitter;
import java.net.Socket;
import java.util.logging.Logger;

/** Stand-in for socket.io's Manager: the connection to host:port, its reconnect backoff and events. */
public class ConnectionManager extends Emitter {
    public static final Logger logger = Logger.getLogger(ConnectionManager.class.getName());

    public static final class Backoff {
        public int attempts;
    }

    public final String host;
    public final int port;
    public final Backoff backoff = new Backoff();
    public boolean skipReconnect;
    public Socket engine;

    public ConnectionManager(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
