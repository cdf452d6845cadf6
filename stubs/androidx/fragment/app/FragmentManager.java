package androidx.fragment.app;

import menu.MenuModel;

/** Stand-in for the fragment manager's menu dispatch: t prepares its fragments' options for the menu. */
public interface FragmentManager {
    void t(MenuModel menu);
}
