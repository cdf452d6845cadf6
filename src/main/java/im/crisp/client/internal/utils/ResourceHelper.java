/*
 * Resolves a raw resource id by name at run time, looking only in the package the given context
 * reports as its own.
 */
package im.crisp.client.internal.utils;

import android.content.Context;

/** Looks resources up by name in the app's package. */
public final class ResourceHelper {
    private ResourceHelper() {}

    /** The id of the raw resource {@code name}, 0 when there is none. */
    public static int resolveResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
