package compat;

import android.app.Notification;

/** Stand-in for androidx's side-channel notify task: a notification to post under a tag (id 0). */
public final class SideChannelEntry {
    public final String packageName;
    public final String tag;
    /**
     * The androidx task also carries a notification id; here every entry is posted with id 0.
     */
    public final Notification notification;

    public SideChannelEntry(String packageName, String tag, Notification notification) {
        this.packageName = packageName;
        this.tag = tag;
        this.notification = notification;
    }
}
