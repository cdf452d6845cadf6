package handlers;

/** Stand-in for the platform channel's result callback: takes a result string. */
public interface ResultHandler {
    void handle(String result);
}
