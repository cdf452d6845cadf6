package api;

import callbacks.RunnableCallback;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import manager.ConnectionManager;

/** Stand-in for socket.io's Manager tasks; kind 8 opens the manager's connection and reports to the callback. */
public final class ApiTask implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public ApiTask(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        if (kind != 8) {
            throw new IllegalStateException("kind " + kind);
        }
        ConnectionManager manager = (ConnectionManager) a;
        RunnableCallback callback = (RunnableCallback) b;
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
