package androidx.core.widget;

/**
 * Stand-in for androidx AutoScrollHelper.ClampedScroller: the ramp-up and effective ramp-down in ms, the target
 * velocity, the start time, the time of the last delta, the stop time (-1 while running) and the value at stop.
 */
public final class ClampedScroller {
    public int rampUpDuration = 500;
    public float targetVelocityY;
    public long startTime = Long.MIN_VALUE;
    public long deltaTime;
    public long stopTime = -1L;
    public float stopValue;
    public int effectiveRampDown;

    /** The ramp value at the time: up to 0.5 while ramping up, on to 1 while ramping down after a stop. */
    public float getValueAt(long now) {
        if (now < startTime) {
            return 0f;
        }
        if (stopTime < 0 || now < stopTime) {
            return 0.5f * Math.max(0f, Math.min(1f, (now - startTime) / (float) rampUpDuration));
        }
        return (1f - stopValue) + stopValue * Math.max(0f, Math.min(1f, (now - stopTime) / (float) effectiveRampDown));
    }
}
