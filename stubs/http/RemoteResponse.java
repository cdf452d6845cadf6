package http;

/** Stand-in for the HTTP client's typed response: the raw response and the converted body. */
public final class RemoteResponse<T> {
    public final RawResponse raw;
    public final T body;

    public RemoteResponse(RawResponse raw, T body) {
        this.raw = raw;
        this.body = body;
    }
}
