package androidx.fragment.app;

import android.content.BroadcastReceiver;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for a library Runnable that the app posts. Kind 5 is a broadcast's timeout: the
 * first of it and the handling to flip the flag finishes the pending result.
 */
public final class BroadcastTimeout implements Runnable {
    public final AtomicBoolean finished;
    public final String action;
    public final BroadcastReceiver.PendingResult result;
    public final int kind;

    public BroadcastTimeout(AtomicBoolean finished, String action, BroadcastReceiver.PendingResult result, int kind) {
        this.finished = finished;
        this.action = action;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                if (this.finished.compareAndSet(false, true)) {
                    Log.w("BAT", "Service broadcast " + this.action + " timed out");
                    this.result.finish();
                }
                return;
            default:
                throw new IllegalStateException("unknown kind " + this.kind);
        }
    }
}
