package listener;

/** Stand-in for Play services' SignOutCallbacks of a client connection: {@code owner} is that connection. */
public final class SignOutCallbacks {
    public final Object owner;

    public SignOutCallbacks(Object owner) {
        this.owner = owner;
    }
}
