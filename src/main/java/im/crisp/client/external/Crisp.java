/*
 * Static entry points sharing one logger fixed at INFO and the SessionStore singleton: configure
 * and sendToken write to the stored preferences, then log the step.
 */
package im.crisp.client.external;

import android.content.Context;

import im.crisp.client.internal.store.SessionStore;

/** Entry points of the Crisp SDK used by the notification client. */
public final class Crisp {
    private static final Logger logger = new Logger(Logger.Level.INFO);

    private Crisp() {}

    public static void log(Logger.Level level, String tag, String message) {
        logger.log(level, tag, message);
    }

    public static Logger getLogger() {
        return logger;
    }

    /** Sets the website the chat opens; its stored session (if any) becomes the current one. */
    public static void configure(Context context, String websiteId) {
        SessionStore.getInstance(context).setWebsiteId(websiteId);
        // The logger is at INFO, so isAtLeast(DEBUG) is false and the website id stays out of the
        // message; only a DEBUG or VERBOSE logger would include it.
        log(Logger.Level.INFO, "Crisp", "Configured website" + (logger.isAtLeast(Logger.Level.DEBUG) ? " " + websiteId : ""));
    }

    /** Registers the push token for the current session. */
    public static void sendToken(Context context, String token) {
        SessionStore.getInstance(context).setToken(token);
        log(Logger.Level.INFO, "Crisp", "Push token sent");
    }
}
