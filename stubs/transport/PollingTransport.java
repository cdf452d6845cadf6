package transport;

import emitter.Emitter;

/** Stand-in for engine.io's polling transport: writable again and "drain" once a payload is posted. */
public class PollingTransport extends Emitter {
    public boolean writable;
}
