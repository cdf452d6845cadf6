/*
 * Runs the quick action for QuickActionActivity and first reports the "toggle" shortcut as used.
 * The report is made only from API 25 on, and only when the shortcut service lookup returns a
 * manager. QuickActionTask is launched in the GlobalState scope on every API level, so the action
 * does not depend on shortcut support.
 */
package platform;

import android.content.pm.ShortcutManager;
import android.os.Build;

import app.clash.service.QuickActionTask;

import common.GlobalState;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Toggles the service for QuickActionActivity when dynamic shortcuts exist, reporting the "toggle"
 * shortcut as used.
 */
public final class ShortcutFallback {
    private ShortcutFallback() {}

    public static void handle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = GlobalState.INSTANCE.getApplication().getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.reportShortcutUsed("toggle");
            }
        }
        BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuickActionTask(2, null, 2));
    }
}
