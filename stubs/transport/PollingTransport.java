package transport;

import app.task.RunnableTask;
import app.task.Transport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import protocol.Packet;

/**
 * Stand-in for engine.io's polling transport (there is no server here): a posted payload is kept in written, then
 * the transport is writable again and emits "drain" (RunnableTask kind 4).
 */
public class PollingTransport extends Transport {
    public final List<Packet> written = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void write(Packet[] packets) {
        writable = false;
        Collections.addAll(written, packets);
        new RunnableTask(4, this).run();
    }
}
