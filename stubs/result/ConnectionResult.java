package result;

/** Stand-in for Play services' ConnectionResult (4 = sign-in required). */
public final class ConnectionResult {
    public final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }
}
