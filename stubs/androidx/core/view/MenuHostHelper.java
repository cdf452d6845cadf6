package androidx.core.view;

import androidx.fragment.app.FragmentMenuProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for androidx's MenuHostHelper: it holds its menu providers. */
public final class MenuHostHelper {
    public final CopyOnWriteArrayList<FragmentMenuProvider> menuProviders = new CopyOnWriteArrayList<>();
}
