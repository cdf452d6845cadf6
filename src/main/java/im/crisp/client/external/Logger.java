/*
 * Filters by Level order: each Level carries its android.util.Log priority, and log writes through
 * Log.println only when the filter passes.
 */
package im.crisp.client.external;

import android.util.Log;

/** The SDK's log filter: a message is written to the Android log when its level is at least the logger's level. */
public final class Logger {
    public enum Level {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private final Level level;

    public Logger(Level level) {
        this.level = level;
    }

    /** True when messages of {@code other} are written, i.e. the logger is at {@code other} or more verbose. */
    public boolean isAtLeast(Level other) {
        // Ordinals run VERBOSE 0 to ERROR 4; an INFO logger (2) passes INFO, WARN and ERROR and
        // rejects DEBUG (1) and VERBOSE (0).
        return level.ordinal() <= other.ordinal();
    }

    public void log(Level messageLevel, String tag, String message) {
        if (isAtLeast(messageLevel)) {
            Log.println(messageLevel.priority, tag, message);
        }
    }
}
