package compat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Stand-in for androidx TaskStackBuilder: the context and the stack's intents, first to last. */
public final class TaskStack {
    public final Context context;
    public final ArrayList<Intent> intents = new ArrayList<>();

    public TaskStack(Context context) {
        this.context = context;
    }
}
