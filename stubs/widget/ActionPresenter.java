package widget;

import menu.CascadingPopup;
import menu.MenuModel;

/** Stand-in for appcompat's action menu presenter: its menu, its callback, and its overflow popup. */
public final class ActionPresenter {
    public final MenuModel menu;
    public final MenuStateCallback callback;
    public CascadingPopup overflowPopup;

    public ActionPresenter(MenuModel menu, MenuStateCallback callback) {
        this.menu = menu;
        this.callback = callback;
    }

    /** The overflow shows while its popup has a shown menu. */
    public boolean isOverflowShowing() {
        return overflowPopup != null && !overflowPopup.shownMenus.isEmpty();
    }
}
