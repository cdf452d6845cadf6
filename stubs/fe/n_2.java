package fe;

import kotlin.text.StringsKt;

/**
 * Stand-in for kotlin.text's startsWith under the name the app calls.
 */
public final class n_2 {
    private n_2() {}

    public static boolean N(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
