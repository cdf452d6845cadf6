package androidx.appcompat.widget;

import widget.ActionPresenter;

/** Stand-in for appcompat's ActionMenuView: t is its presenter. */
public final class ActionMenuView {
    public ActionPresenter t;
}
