package actionbar;

import android.view.Menu;
import android.view.Window;

/** Stand-in for appcompat's ToolbarActionBar: the toolbar's options menu and the window callback that fills it. */
public final class ToolbarActionHandler {
    public final Window.Callback windowCallback;
    private final Menu menu;

    public ToolbarActionHandler(Menu menu, Window.Callback windowCallback) {
        this.menu = menu;
        this.windowCallback = windowCallback;
    }

    public Menu getMenu() {
        return menu;
    }
}
