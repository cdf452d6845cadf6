package platform;

import android.content.pm.ShortcutManager;
import android.os.Build;

import app.clash.service.QuickActionTask;

import common.GlobalState;

import coroutines.Scopes;

/**
 * Toggles the service for QuickActionActivity when dynamic shortcuts exist, reporting the "toggle"
 * shortcut as used.
 */
public final class ShortcutFallback {
    private ShortcutFallback() {}

    public static void handle() {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager manager = GlobalState.INSTANCE.getApplication().getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.reportShortcutUsed("toggle");
            }
        }
        Scopes.launch(GlobalState.INSTANCE, null, new QuickActionTask(2, null, 2), 3);
    }
}
