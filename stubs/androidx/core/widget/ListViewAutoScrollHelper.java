package androidx.core.widget;

import android.widget.ListView;
import dropdown.DropDownList;

/**
 * Stand-in for androidx ListViewAutoScrollHelper: its scroller, the target list (posted to as a view and scrolled as
 * a list), and whether the scroller needs a reset, the target's touch needs a cancel and the animation runs.
 */
public final class ListViewAutoScrollHelper {
    public final ClampedScroller scroller = new ClampedScroller();
    public final DropDownList target;
    public boolean needsReset;
    public boolean needsCancel;
    public boolean animating;
    public final ListView targetList;

    public ListViewAutoScrollHelper(DropDownList list) {
        this.target = list;
        this.targetList = list;
    }

    /** Whether the list can still scroll the way the scroller moves. */
    public boolean shouldAnimate() {
        int direction = (int) Math.signum(scroller.targetVelocityY);
        return direction != 0 && targetList.canScrollList(direction);
    }
}
