/*
 * Keeps the service in the foreground under one ongoing notification and leaves later changes to
 * DispatchTask kind 3, which gets this updater as its target. install must run first: it creates
 * the low-importance channel where the platform has channels, starts the foreground notification
 * titled from the current ServiceState, then launches the task on the main thread and holds its
 * job. uninstall cancels that job before removing the foreground notification. update reposts
 * under the same ID, so the shown notification is replaced rather than duplicated.
 */
package modules

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import app.clash.modules.labelOf
import app.clash.service.DispatchTask
import app.clash.service.ServiceState
import handlers.HandlerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The running service's foreground notification, kept up to date by DispatchTask kind 3. */
class NotificationUpdater(@JvmField val service: Service) {
    /**
     * Main.immediate runs the launched task at once when already on the main thread; SupervisorJob
     * keeps one failed child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val holder = HandlerHolder()

    private val manager get() = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = service.applicationInfo.loadLabel(service.packageManager)
            manager.createNotificationChannel(NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_LOW))
        }
        // The content starts as an empty string, so the first notification shows only the state
        // label.
        service.startForeground(ID, build(ExtendedNotificationParams(labelOf(ServiceState.updates.value), "")))
        holder.hold(scope.launch { DispatchTask(3, this@NotificationUpdater)(null) })
    }

    fun uninstall() {
        holder.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            service.stopForeground(true)
        }
    }

    /**
     * setOnlyAlertOnce in build keeps each repost under the same ID from alerting the user again.
     */
    fun update(params: ExtendedNotificationParams) = manager.notify(ID, build(params))

    private fun build(params: ExtendedNotificationParams): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(service, CHANNEL)
        else @Suppress("DEPRECATION") Notification.Builder(service)
        return builder.setSmallIcon(service.applicationInfo.icon)
            .setContentTitle(params.title)
            .setContentText(params.content)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        const val ID = 1
        const val CHANNEL = "service"
    }
}
