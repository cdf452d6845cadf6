package textview;

import android.widget.TextView;

/** Stand-in for appcompat's text helper: bound to the TextView it serves. */
public final class TextHelper {
    public final TextView view;

    public TextHelper(TextView view) {
        this.view = view;
    }
}
