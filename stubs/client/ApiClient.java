package client;

/** Stand-in for Play services' Api.Client: a connection to a service that can be dropped with a reason. */
public class ApiClient {
    public boolean connected;
    public String disconnectReason;

    public void disconnect(String reason) {
        connected = false;
        disconnectReason = reason;
    }
}
