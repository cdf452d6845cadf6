package androidx.appcompat.widget;

import androidx.core.view.MenuHostHelper;

import menu.MenuCallback;

/** Stand-in for appcompat's Toolbar: its menu view, its menu host (menu providers) and its menu callback. */
public class Toolbar {
    public ActionMenuView menuView;
    public final MenuHostHelper menuHostHelper = new MenuHostHelper();
    public MenuCallback menuCallback;

    /** Shows the overflow menu: the presenter's menu joins its overflow popup; false if none or already shown. */
    public boolean showOverflowMenu() {
        widget.ActionPresenter presenter = menuView != null ? menuView.presenter : null;
        if (presenter == null || presenter.isOverflowShowing()) {
            return false;
        }
        if (presenter.overflowPopup == null) {
            presenter.overflowPopup = new menu.CascadingPopup();
        }
        // Shown at once here; appcompat's presenter posts the overflow popup to open later.
        presenter.overflowPopup.shownMenus.add(new menu.MenuHolder(presenter.menu));
        return true;
    }
}
