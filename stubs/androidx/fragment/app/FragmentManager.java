package androidx.fragment.app;

import menu.MenuModel;

/** Stand-in for the fragment manager's menu dispatch: it prepares its fragments' options for the menu. */
public interface FragmentManager {
    /**
     * The library's version returns a boolean; this one returns nothing.
     */
    void dispatchPrepareOptionsMenu(MenuModel menu);
}
