package api;

import callbacks.RunnableCallback;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import manager.ConnectionManager;

/** Stand-in for socket.io's Manager tasks; kind 8 opens the manager's connection and reports to the callback. */
public final class ApiTask implements Runnable {
    public final int kind;
    public final Object manager;
    public final Object callback;

    public ApiTask(int kind, Object manager, Object callback) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (kind != 8) {
            throw new IllegalStateException("kind " + kind);
        }
        ConnectionManager manager = (ConnectionManager) this.manager;
        RunnableCallback callback = (RunnableCallback) this.callback;
        // A plain TCP connect replaces socket.io's engine.io transport, so success only means the
        // port accepted the connection, with no handshake.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(manager.host, manager.port), 20000);
        } catch (IOException e) {
            manager.emit("error", e);
            callback.call(e);
            return;
        }
        manager.engine = socket;
        manager.emit("open");
        callback.call(null);
    }
}
