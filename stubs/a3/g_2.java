package a3;

import android.util.Log;

/**
 * Stand-in for the image library's warning log under the name the app calls.
 */
public final class g_2 {
    private g_2() {}

    public static void j(String message) {
        Log.w("Drawable", message);
    }
}
