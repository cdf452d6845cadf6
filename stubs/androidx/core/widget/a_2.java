package androidx.core.widget;

/**
 * Stand-in for androidx AutoScrollHelper.ClampedScroller: b ramp-up ms, d target velocity, e start time, f time
 * of the last delta, g stop time (-1 while running), h value at stop, i effective ramp-down ms.
 */
public final class a_2 {
    public int b = 500;
    public float d;
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1L;
    public float h;
    public int i;

    /** The ramp value at the time: up to 0.5 while ramping up, on to 1 while ramping down after a stop. */
    public float a(long now) {
        if (now < e) {
            return 0f;
        }
        if (g < 0 || now < g) {
            return 0.5f * Math.max(0f, Math.min(1f, (now - e) / (float) b));
        }
        return (1f - h) + h * Math.max(0f, Math.min(1f, (now - g) / (float) i));
    }
}
