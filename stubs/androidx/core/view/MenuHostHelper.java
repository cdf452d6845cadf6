package androidx.core.view;

import androidx.fragment.app.d1_2;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for androidx's MenuHostHelper: b holds its menu providers. */
public final class MenuHostHelper {
    public final CopyOnWriteArrayList<d1_2> b = new CopyOnWriteArrayList<>();
}
