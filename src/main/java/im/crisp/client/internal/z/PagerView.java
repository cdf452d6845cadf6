/*
 * Shows only the pages near the current one and switches every page to hardware layers while a
 * scroll runs. State lives in public fields: callers set currentItem and offscreenLimit and then
 * call populate, which recomputes every child's visibility from its index.
 */
package im.crisp.client.internal.z;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The chat's pager: one child per page. Pages within {@code offscreenLimit} of {@code currentItem} are shown;
 * while a scroll runs (state other than 0) the pages draw on hardware layers.
 */
public class PagerView extends FrameLayout {
    public int scrollState;
    public int currentItem;
    /**
     * With the default 1 and currentItem 3, populate leaves children 2 to 4 visible and sets all
     * others GONE.
     */
    public int offscreenLimit = 1;

    public PagerView(Context context) {
        super(context);
    }

    public void setScrollState(int state) {
        // A call with the same state returns early, so layer types are reset only on a real
        // change.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        int layerType = state != 0 ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayerType(layerType, null);
        }
    }

    /** Shows the pages around the current one and hides the rest. */
    public void populate() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(Math.abs(i - currentItem) <= offscreenLimit ? View.VISIBLE : View.GONE);
        }
    }
}
