package androidx.appcompat.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * Stand-in for appcompat's SearchView.SearchAutoComplete: {@code hasPendingShowSoftInputRequest} marks a pending
 * request to show the keyboard.
 */
public class SearchView$SearchAutoComplete extends AutoCompleteTextView {
    public boolean hasPendingShowSoftInputRequest;

    public SearchView$SearchAutoComplete(Context context) {
        super(context);
    }
}
