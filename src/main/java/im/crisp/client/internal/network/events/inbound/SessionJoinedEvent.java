/*
 * An immutable value holding one session id; SessionStore keeps only the id and builds a new event
 * on each read.
 */
package im.crisp.client.internal.network.events.inbound;

/** The session the chat joined. */
public final class SessionJoinedEvent {
    private final String sessionId;

    public SessionJoinedEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
