package errors;

/** Stand-in for the library's error helper: fails with the message. */
public final class ErrorUtils {
    private ErrorUtils() {}

    public static void fail(String message) {
        throw new RuntimeException(message);
    }
}
