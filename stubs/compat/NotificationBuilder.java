package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for androidx NotificationCompat.Builder: fields set by the caller, built into a framework
 * Notification through Notification.Builder.
 */
public final class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    public final Notification notification = new Notification();
    /**
     * NotificationCompat's setters cap title and text with limitCharSequenceLength; these fields
     * are used uncapped, exactly as set.
     */
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public boolean autoCancel;
    public String category;
    public int color;
    public int number;
    public int visibility;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
    }

    /** Caps a text at 5120 characters, as the framework would drop a longer one. */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel || (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setCategory(category)
                .setColor(color)
                .setNumber(number)
                .setVisibility(visibility)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setSound(notification.sound, notification.audioAttributes)
                .setDefaults(notification.defaults);
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
