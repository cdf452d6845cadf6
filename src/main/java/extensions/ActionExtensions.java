/*
 * Builds action strings as package name + ".action." + enum name, and wraps quick actions in
 * explicit activity intents and PendingIntents; everything comes from the application GlobalState
 * holds, so it must be set first.
 */
package extensions;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.mivario.clash.QuickActionActivity;

import common.BroadcastAction;
import common.GlobalState;
import common.QuickAction;

/**
 * Action names under the app's package, and the intents that carry them.
 */
public final class ActionExtensions {
    private ActionExtensions() {}

    public static String quickActionName(QuickAction action) {
        // E.g. package "org.example.app" and TOGGLE give "org.example.app.action.TOGGLE".
        return GlobalState.INSTANCE.getApplication().getPackageName() + ".action." + action.name();
    }

    public static String broadcastActionName(BroadcastAction action) {
        return GlobalState.INSTANCE.getApplication().getPackageName() + ".action." + action.name();
    }

    // Explicit, so only QuickActionActivity receives it; a new task, as it may start from a service.
    public static Intent quickActionIntent(QuickAction action) {
        Application application = GlobalState.INSTANCE.getApplication();
        return new Intent(application, QuickActionActivity.class)
                .setAction(quickActionName(action))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static PendingIntent toPendingIntent(Intent intent) {
        // Request code 0 for all, so intents differing only in extras map to one PendingIntent,
        // while a different action keeps them apart. FLAG_UPDATE_CURRENT refreshes an existing
        // match's extras; FLAG_IMMUTABLE stops receivers from changing it.
        return PendingIntent.getActivity(GlobalState.INSTANCE.getApplication(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
