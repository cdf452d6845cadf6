package api;

import android.view.View;

/** Stand-in for a library callback that refreshes the text of its view (RunnableTask kind 25). */
public final class TextRefresher {
    public final View view;

    public TextRefresher(View view) {
        this.view = view;
    }
}
