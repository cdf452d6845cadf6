package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Stand-in for NotificationManagerCompat's API 26 outline. */
public final class ChannelHelper {
    private ChannelHelper() {}

    public static void createNotificationChannel(NotificationManager manager, NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }
}
