/*
 * Base for transports: send never writes directly but queues a kind 3 TransportRunnable on the
 * event loop, which checks the transport is open before calling the subclass's write there.
 */
package app.task;

import emitter.Emitter;
import event.EventLoop;
import protocol.Packet;

/**
 * An engine.io transport: readyState 1 opening, 2 open, 3 closed, 4 paused. Packets are sent on the event loop and
 * written by the concrete transport; it marks itself writable again and emits "drain" when they are out.
 */
public abstract class Transport extends Emitter {
    public int readyState;
    public boolean writable;

    public void send(Packet[] packets) {
        EventLoop.exec(new TransportRunnable(3, this, packets));
    }

    protected abstract void write(Packet[] packets);
}
