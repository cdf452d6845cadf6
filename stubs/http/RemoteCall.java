package http;

/** Stand-in for the HTTP client's call (a request that answers through a ResponseCallback). */
public interface RemoteCall<T> {
}
