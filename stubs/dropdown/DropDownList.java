package dropdown;

import android.content.Context;
import android.widget.ListView;

/** Stand-in for appcompat's DropDownListView: drawable state is held back while a hover is being resolved. */
public class DropDownList extends ListView {
    public Runnable hoverRunnable;

    public DropDownList(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        // Only ListView's handling runs here; appcompat's DropDownListView also re-enables and
        // refreshes its selector.
        if (hoverRunnable != null) {
            return;
        }
        super.drawableStateChanged();
    }
}
