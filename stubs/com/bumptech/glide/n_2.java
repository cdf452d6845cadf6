package com.bumptech.glide;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for Glide's RequestManager: its requests run while its lifecycle {@code c} is started; it joins that
 * lifecycle through {@code c.b(this)}.
 */
public final class n_2 {
    /** Stand-in for Glide's ActivityFragmentLifecycle. */
    public static final class Lifecycle {
        public final Set<n_2> listeners = Collections.newSetFromMap(new WeakHashMap<>());
        public boolean started;

        /** Adds the listener and brings it to the lifecycle's current state. */
        public void b(n_2 listener) {
            listeners.add(listener);
            if (started) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }
    }

    public final Lifecycle c;
    public boolean paused = true;

    public n_2(Lifecycle lifecycle) {
        this.c = lifecycle;
    }

    public void onStart() {
        paused = false;
    }

    public void onStop() {
        paused = true;
    }
}
