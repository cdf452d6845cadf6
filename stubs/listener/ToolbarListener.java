package listener;

/** Stand-in for Play services' sign-out listener of a client connection: {@code owner} is that connection. */
public final class ToolbarListener {
    public final Object owner;

    public ToolbarListener(Object owner) {
        this.owner = owner;
    }
}
