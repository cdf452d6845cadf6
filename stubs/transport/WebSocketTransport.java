package transport;

import app.task.RunnableTask;
import app.task.Transport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import protocol.Packet;

/**
 * Stand-in for engine.io's WebSocket transport (there is no server here): written packets are kept in written;
 * after each write it drains on the next tick (RunnableTask kind 8, then 7); readyState 3 once closed.
 */
public class WebSocketTransport extends Transport {
    public final List<Packet> written = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void write(Packet[] packets) {
        writable = false;
        Collections.addAll(written, packets);
        new RunnableTask(8, this).run();
    }
}
