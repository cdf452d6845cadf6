package shortcuts;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Stand-in for androidx ShortcutManagerCompat.getDynamicShortcuts: the ShortcutManager's dynamic
 * shortcuts (none before API 25).
 */
public final class ShortcutLookup {
    private ShortcutLookup() {}

    public static ArrayList<Object> dynamicShortcuts(Context context) {
        ArrayList<Object> shortcuts = new ArrayList<>();
        // Below API 25 this stays empty; androidx instead returns what its shortcut saver holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) shortcuts.addAll(manager.getDynamicShortcuts());
        }
        return shortcuts;
    }
}
