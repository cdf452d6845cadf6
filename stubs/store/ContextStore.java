package store;

import android.content.Context;

/** Stand-in for a library's context-bound store: it keeps the context it is built for. */
public final class ContextStore {
    public final Context context;

    public ContextStore(Context context) {
        this.context = context;
    }
}
