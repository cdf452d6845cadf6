package menu;

import android.content.Context;

/** Stand-in for appcompat's MenuBuilder, over the framework's menu: item changes can be held back and resumed. */
public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {
    public MenuBuilder(Context context) {
        super(context);
    }

    public void suspendUpdates() {
        stopDispatchingItemsChanged();
    }

    public void resumeUpdates() {
        startDispatchingItemsChanged();
    }
}
