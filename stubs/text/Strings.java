package text;

import kotlin.text.StringsKt;

/**
 * Stand-in for kotlin.text's startsWith under the name the app calls.
 */
public final class Strings {
    private Strings() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
