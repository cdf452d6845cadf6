package androidx.appcompat.widget;

import androidx.core.view.MenuHostHelper;

import menu.MenuCallback;

/** Stand-in for appcompat's Toolbar: a its menu view, G its menu host (menu providers), f0 its menu callback. */
public class Toolbar {
    public ActionMenuView a;
    public final MenuHostHelper G = new MenuHostHelper();
    public MenuCallback f0;

    /** Shows the overflow menu: the presenter's menu joins its overflow popup; false if none or already shown. */
    public boolean u() {
        widget.ActionPresenter presenter = a != null ? a.t : null;
        if (presenter == null || presenter.isOverflowShowing()) {
            return false;
        }
        if (presenter.overflowPopup == null) {
            presenter.overflowPopup = new menu.CascadingPopup();
        }
        presenter.overflowPopup.shownMenus.add(new menu.MenuHolder(presenter.menu));
        return true;
    }
}
