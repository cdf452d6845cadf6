package widget;

import menu.MenuModel;

/** Stand-in for appcompat's menu presenter callback: a menu closed, or a submenu asks to open. */
public interface MenuStateCallback {
    void onMenuModeChanged(MenuModel menu, boolean allMenusAreClosing);

    boolean shouldDismiss(MenuModel menu);
}
