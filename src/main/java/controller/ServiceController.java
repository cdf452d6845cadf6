/*
 * Binds the core to one Android service and answers the core's socket and owner lookups.
 * notificationUpdater doubles as the started flag: start sets it only after Core.start returns,
 * and stop clears it first. The core calls protect and resolverProcess back through TunInterface
 * while it runs.
 */
package controller;

import android.app.Service;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Process;

import com.mivario.clash.core.Core;
import com.mivario.clash.core.TunInterface;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import modules.NotificationUpdater;
import modules.SuspensionHandler;

/**
 * Runs the core for one service: start hands the core this service's callbacks and installs the
 * service's notification and suspension modules; stop undoes both. Each does nothing when already done.
 */
public final class ServiceController implements TunInterface {
    public final Service service;
    public NotificationUpdater notificationUpdater;
    public SuspensionHandler suspensionHandler;

    public ServiceController(Service service) {
        this.service = service;
    }

    public final void start() {
        // A repeated start returns here; a start whose Core.start threw left the field null, so it
        // can be retried.
        if (this.notificationUpdater != null) return;
        // The core starts first: if it fails, nothing is installed.
        Core.INSTANCE.start(this);
        this.notificationUpdater = new NotificationUpdater(this.service);
        this.notificationUpdater.install();
        this.suspensionHandler = new SuspensionHandler(this.service);
        this.suspensionHandler.install();
    }

    public final void stop() {
        NotificationUpdater notificationUpdater = this.notificationUpdater;
        if (notificationUpdater == null) return;
        // Both fields are cleared before any uninstall, so a second stop returns at once even if
        // an uninstall below throws.
        this.notificationUpdater = null;
        SuspensionHandler suspensionHandler = this.suspensionHandler;
        this.suspensionHandler = null;
        try {
            // Null when its install never came (a start that failed part way).
            if (suspensionHandler != null) suspensionHandler.uninstall();
            notificationUpdater.uninstall();
        } finally {
            // In finally, so the core stops even when an uninstall throws; that exception still
            // reaches the caller.
            Core.INSTANCE.stop();
        }
    }

    // Keeps the core's own socket out of the VPN; only a VpnService routes through one.
    @Override
    public final void protect(int fd) {
        if (this.service instanceof VpnService) {
            ((VpnService) this.service).protect(fd);
        }
    }

    /**
     * Names the app that owns a connection ("host:port" to "host:port"), or "" when none is known. A uid
     * the core already knows is used as is; else the system is asked (API 29+).
     */
    @Override
    public final String resolverProcess(int protocol, String source, String target, int uid) throws URISyntaxException, UnknownHostException {
        // Only asks the system when the core passed INVALID_UID; getConnectionOwnerUid exists from
        // API 29, so older devices fall through to "".
        if (uid == Process.INVALID_UID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager manager = this.service.getSystemService(ConnectivityManager.class);
            if (manager != null) {
                // Still INVALID_UID when the system finds no owner, which gives "" below.
                uid = manager.getConnectionOwnerUid(protocol, address(source), address(target));
            }
        }
        if (uid == Process.INVALID_UID) return "";
        String name = this.service.getPackageManager().getNameForUid(uid);
        return name != null ? name : "";
    }

    public static InetSocketAddress address(String hostPort) throws URISyntaxException, UnknownHostException {
        URI uri = new URI("tcp://" + hostPort);
        return new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort());
    }
}
