/*
 * Carries a transport, a batch of packets and an action kind onto the event loop; run performs
 * that action there, on the loop's thread.
 */
package app.task;

import protocol.Packet;

/** Runs one transport action chosen by {@code kind}; kind 3 writes the packets on an open transport. */
public final class TransportRunnable implements Runnable {
    public final int kind;
    public final Transport transport;
    public final Packet[] packets;

    public TransportRunnable(int kind, Transport transport, Packet[] packets) {
        this.kind = kind;
        this.transport = transport;
        this.packets = packets;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // 2 is open; a send made while opening, closed or paused throws here on the event
                // loop, not at the caller of send.
                if (transport.readyState != 2) {
                    throw new RuntimeException("Transport not open");
                }
                transport.write(packets);
                return;
            default:
                // Any kind but 3 fails loudly instead of doing nothing.
                throw new IllegalStateException("kind " + kind);
        }
    }
}
