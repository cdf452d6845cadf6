package androidx.fragment.app;

import http.RemoteResponse;

/** Stand-in for the HTTP client's failure for a non-2xx response. */
public final class i0_2 extends RuntimeException {
    public i0_2() {
        super();
    }

    public i0_2(RemoteResponse<?> response) {
        super("HTTP " + response.raw.code + " " + response.raw.message);
    }
}
