/*
 * Wraps one screen-state read as a flow body: invoke picks its owner by kind, asks interactive for
 * the PowerManager state and emits that value once to the collector, with a default when no
 * PowerManager is there.
 */
package app.actions

import android.content.Context
import android.os.PowerManager
import kotlinx.coroutines.flow.FlowCollector
import modules.NotificationUpdater
import modules.SuspensionHandler
import kotlin.coroutines.Continuation

/**
 * Emits the current screen state before a module's broadcasts: kind 10 for a NotificationUpdater
 * (screen on; true when unknown), kind 11 for a SuspensionHandler (interactive; false when unknown).
 */
class ModuleAction(private val owner: Any, completion: Continuation<*>?, private val kind: Int) :
    suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) = when (kind) {
        // Any kind but 10 takes the SuspensionHandler branch, and an owner of the other class
        // makes the cast throw ClassCastException.
        10 -> collector.emit(interactive((owner as NotificationUpdater).service) ?: true)
        else -> collector.emit(interactive((owner as SuspensionHandler).context) ?: false)
    }
}

/** Whether the device is interactive, or null without a PowerManager. */
fun interactive(context: Context): Boolean? =
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager?)?.isInteractive
