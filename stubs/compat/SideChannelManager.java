package compat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Stand-in for androidx's side-channel manager: its handler posts each entry's notification (message 0). */
public final class SideChannelManager implements Handler.Callback {
    private final Context context;
    public final Handler handler;

    public SideChannelManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 0) return false;
        SideChannelEntry entry = (SideChannelEntry) msg.obj;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // androidx sends each task over IPC to bound side-channel services; this stub posts it to
        // the local NotificationManager.
        manager.notify(entry.tag, 0, entry.notification);
        return true;
    }
}
