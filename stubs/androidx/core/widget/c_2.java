package androidx.core.widget;

import android.widget.ListView;
import dropdown.DropDownList;

/**
 * Stand-in for androidx ListViewAutoScrollHelper: a the scroller, c the target list, m needs reset, n needs cancel,
 * o animating, q the list scrolled.
 */
public final class c_2 {
    public final a_2 a = new a_2();
    public final DropDownList c;
    public boolean m;
    public boolean n;
    public boolean o;
    public final ListView q;

    public c_2(DropDownList list) {
        this.c = list;
        this.q = list;
    }

    /** Whether the list can still scroll the way the scroller moves. */
    public boolean e() {
        int direction = (int) Math.signum(a.d);
        return direction != 0 && q.canScrollList(direction);
    }
}
