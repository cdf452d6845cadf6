package menu;

import android.view.MenuItem;

/** Stand-in for appcompat's menu builder callback. */
public interface MenuCallback {
    boolean onPreviewItem(MenuModel menu, MenuItem item);

    void onMenuPrepared(MenuModel menu);
}
