package protocol;

/** Stand-in for engine.io's Packet: a packet type ("open", "message", "upgrade", ...) with its data. */
public final class Packet {
    public final Object data;
    public final String type;

    public Packet(Object data, String type) {
        this.data = data;
        this.type = type;
    }
}
