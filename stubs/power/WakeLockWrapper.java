package power;

import android.content.Context;
import android.os.PowerManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' WakeLock, over a PowerManager wake lock: counted acquisitions, some of them recorded
 * under the tag of whoever acquired them. The lock is held while the count is above zero.
 */
public final class WakeLockWrapper {
    public final Object lock = new Object();
    public final String tag;
    public final PowerManager.WakeLock wakeLock;
    public final Map<String, Integer> holders = new HashMap<>();
    public int count;

    public WakeLockWrapper(Context context, String tag) {
        this.tag = tag;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    /** Acquires once more, recorded under holderTag when it is not null. */
    public void acquire(String holderTag) {
        synchronized (lock) {
            if (holderTag != null) {
                holders.merge(holderTag, 1, Integer::sum);
            }
            if (count++ == 0) {
                wakeLock.acquire();
            }
        }
    }

    public boolean isHeld() {
        synchronized (lock) {
            return count > 0;
        }
    }

    public void release() {
        synchronized (lock) {
            if (count > 0 && --count == 0) {
                wakeLock.release();
            }
        }
    }

    /** Drops every acquisition recorded under a holder's tag. */
    public void forceRelease() {
        synchronized (lock) {
            for (int n : holders.values()) {
                for (int i = 0; i < n; i++) {
                    release();
                }
            }
            holders.clear();
        }
    }
}
