package transport;

import emitter.Emitter;
import java.util.logging.Logger;

/** Stand-in for engine.io's WebSocket transport: readyState 3 once closed; "drain" after each write. */
public class WebSocketTransport extends Emitter {
    public static final Logger logger = Logger.getLogger(WebSocketTransport.class.getName());

    public boolean writable;
    public int readyState;
}
