package androidx.appcompat.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/** Stand-in for appcompat's SearchView.SearchAutoComplete: {@code f} marks a pending request to show the keyboard. */
public class SearchView$SearchAutoComplete extends AutoCompleteTextView {
    public boolean f;

    public SearchView$SearchAutoComplete(Context context) {
        super(context);
    }
}
