package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for appcompat's cascading menu popup: its submenu hover handler and the menus it shows, in order. */
public final class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<MenuHolder> shownMenus = new ArrayList<>();
}
