package http;

/** Stand-in for the HTTP client's call callback. */
public interface ResponseCallback<T> {
    void onResponse(RemoteCall<T> call, RemoteResponse<T> response);

    void onFailure(RemoteCall<T> call, Throwable t);
}
