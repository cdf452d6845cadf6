/*
 * Runs DispatchTask kind 4 with this handler as its target in a main-thread scope and keeps the
 * job in a HandlerHolder, so uninstall stops the task by cancelling it. context is the service
 * itself, exposed as a field.
 */
package modules

import android.app.Service
import android.content.Context
import app.clash.service.DispatchTask
import handlers.HandlerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Suspends the core while the screen is off and the device idles (DispatchTask kind 4). */
class SuspensionHandler(@JvmField val service: Service) {
    @JvmField
    val context: Context = service
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val holder = HandlerHolder()

    fun install() = holder.hold(scope.launch { DispatchTask(4, this@SuspensionHandler)(null) })

    fun uninstall() = holder.cancel()
}
