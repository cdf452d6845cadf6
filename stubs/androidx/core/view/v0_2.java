package androidx.core.view;

import android.view.View;
import java.util.WeakHashMap;

/** Stand-in for androidx ViewCompat: its weak map of views to their property animators. */
public final class v0_2 {
    public static WeakHashMap<View, Object> a = new WeakHashMap<>();

    private v0_2() {}
}
