package common;

import android.util.Log;

/** Stand-in for the host's error reporter: writes the error to the Android log. */
public final class ErrorReporter {
    private ErrorReporter() {}

    public static void reportError(String message) {
        Log.e("Logger2", message);
    }
}
