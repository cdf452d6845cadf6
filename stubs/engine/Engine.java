package engine;

import android.content.Context;

/**
 * Stand-in for the Flutter engine (a Dart runtime and renderer, which can't be had here): it belongs to
 * the context that created it and can be destroyed once.
 */
public final class Engine {
    public final Context context;
    public boolean destroyed;

    public Engine(Context context) {
        this.context = context;
    }

    public void destroy() {
        this.destroyed = true;
    }
}
