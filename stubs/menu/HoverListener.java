package menu;

import android.view.MenuItem;

/** Stand-in for appcompat's menu item hover listener. */
public interface HoverListener {
    void cancelPending(MenuModel menu, MenuItem item);

    void scheduleItemUpdate(MenuModel menu, MenuEntry entry);
}
