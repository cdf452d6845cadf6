/*
 * Checks one runtime permission for the given context through a shared instance. It asks the
 * platform on every call rather than caching, so true means granted at that moment.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Runtime permission check. */
public final class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
