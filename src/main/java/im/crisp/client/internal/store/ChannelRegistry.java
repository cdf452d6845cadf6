/*
 * A lazily created singleton over the app's shared preferences storing one int per website under a
 * prefixed key. Counts read 0 until set, and apply updates memory at once while the disk write
 * happens later.
 */
package im.crisp.client.internal.store;

import android.content.Context;
import android.content.SharedPreferences;

/** Per-website count of notification channels created, kept in the app's preferences. */
public final class ChannelRegistry {
    private static final String COUNT_KEY = "crisp_channel_";

    private static ChannelRegistry instance;

    private final Context context;
    private final SharedPreferences prefs;

    private ChannelRegistry(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized ChannelRegistry getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Kept on the application context, so no activity is held; a different application context
        // replaces the instance.
        if (instance == null || instance.context != app) {
            instance = new ChannelRegistry(app);
        }
        return instance;
    }

    public int getCount(String websiteId) {
        // E.g. website "abc" reads key "crisp_channel_abc", 0 when never set.
        return prefs.getInt(COUNT_KEY + websiteId, 0);
    }

    public void setCount(String websiteId, int count) {
        prefs.edit().putInt(COUNT_KEY + websiteId, count).apply();
    }
}
