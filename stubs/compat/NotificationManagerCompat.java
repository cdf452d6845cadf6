package compat;

import android.app.NotificationManager;
import android.content.Context;

/** Stand-in for androidx NotificationManagerCompat: the framework manager and the shared side-channel manager. */
public final class NotificationManagerCompat {
    public static final Object sideChannelLock = new Object();
    public static SideChannelManager sideChannelManager;

    public final NotificationManager notificationManager;

    public NotificationManagerCompat(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
