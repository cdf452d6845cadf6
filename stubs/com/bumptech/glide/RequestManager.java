package com.bumptech.glide;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for Glide's RequestManager: its requests run while its lifecycle is started; it joins that lifecycle
 * through {@code lifecycle.addListener(this)}.
 */
public final class RequestManager {
    /** Stand-in for Glide's ActivityFragmentLifecycle. */
    public static final class Lifecycle {
        public final Set<RequestManager> listeners = Collections.newSetFromMap(new WeakHashMap<>());
        public boolean started;

        /** Adds the listener and brings it to the lifecycle's current state. */
        public void addListener(RequestManager listener) {
            listeners.add(listener);
            // Glide's lifecycle also has a destroyed state that calls onDestroy on a listener
            // added late; this one knows only started and stopped.
            if (started) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }
    }

    public final Lifecycle lifecycle;
    public boolean paused = true;

    public RequestManager(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void onStart() {
        paused = false;
    }

    public void onStop() {
        paused = true;
    }
}
