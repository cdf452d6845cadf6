package androidx.fragment.app;

import http.RemoteResponse;

/** Stand-in for the HTTP client's failure for a non-2xx response. */
public final class HttpException extends RuntimeException {
    public HttpException(RemoteResponse<?> response) {
        super("HTTP " + response.raw.code + " " + response.raw.message);
    }
}
