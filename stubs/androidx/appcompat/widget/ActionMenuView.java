package androidx.appcompat.widget;

import widget.ActionPresenter;

/** Stand-in for appcompat's ActionMenuView: it holds its presenter. */
public final class ActionMenuView {
    public ActionPresenter presenter;
}
