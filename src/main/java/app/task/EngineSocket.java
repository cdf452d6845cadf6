/*
 * Batches outgoing packets to the current transport. flush sends the whole writeBuffer and records
 * its size in prevBufferLen; the transport's drain event then makes onDrain drop exactly that many
 * from the front before emitting drain or flushing what queued meanwhile. onClose ends the cycle
 * once and empties the queue.
 */
package app.task;

import emitter.Emitter;
import java.util.LinkedList;
import java.util.logging.Logger;
import protocol.Packet;

/**
 * An engine.io client socket: readyState 1 opening, 2 open, 3 closing, 4 closed. Packets wait in writeBuffer until
 * the transport is writable and no upgrade is running.
 */
public class EngineSocket extends Emitter {
    public static final Logger logger = Logger.getLogger(EngineSocket.class.getName());

    public int readyState;
    public boolean upgrading;
    public Transport transport;
    public final LinkedList<Packet> writeBuffer = new LinkedList<>();
    private int prevBufferLen;

    public static void setTransport(EngineSocket socket, Transport transport) {
        // Removes the old transport's listeners, so its late drain or close can't act on this
        // socket.
        if (socket.transport != null) {
            socket.transport.off();
        }
        socket.transport = transport;
        transport.on("drain", args -> socket.onDrain());
        transport.on("close", args -> socket.onClose("transport close", null));
    }

    public void onClose(String reason, Exception desc) {
        // A repeated close returns here, so close is emitted only once.
        if (readyState == 4) {
            return;
        }
        readyState = 4;
        emit("close", reason, desc);
        // Close listeners are called before the buffer is cleared, so they can still see unsent
        // packets.
        writeBuffer.clear();
        prevBufferLen = 0;
    }

    private void onDrain() {
        // Only the packets sent by the last flush are removed; e.g. 3 sent and 2 queued since
        // leaves 2, which the flush below sends.
        for (int i = 0; i < prevBufferLen; i++) {
            writeBuffer.poll();
        }
        prevBufferLen = 0;
        if (writeBuffer.isEmpty()) {
            emit("drain");
        } else {
            flush();
        }
    }

    public void flush() {
        // While closed, upgrading or not writable nothing is sent; packets stay queued for a later
        // flush.
        if (readyState != 4 && transport.writable && !upgrading && !writeBuffer.isEmpty()) {
            prevBufferLen = writeBuffer.size();
            transport.send(writeBuffer.toArray(new Packet[0]));
            emit("flush");
        }
    }
}
