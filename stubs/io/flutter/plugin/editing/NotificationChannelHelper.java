package io.flutter.plugin.editing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Stand-in for the API 26 notification-channel outlines: plain channel settings on the framework channel. */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {}

    /** Nothing to prepare: the framework's channel classes need no set-up. */
    public static void prepareChannels() {}

    public static NotificationChannel newChannel(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setUpChannel(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void adjustChannel(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void refineChannel(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void completeChannel(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }
}
