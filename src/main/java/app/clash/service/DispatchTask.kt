package app.clash.service

import app.actions.ModuleAction
import app.actions.ServiceEventProducer
import app.builders.ToolbarListener
import app.clash.flows.StatusFlows
import app.clash.modules.WatcherTransform
import app.clash.storage.PreferenceStore
import app.flows.FlowCombiner
import app.listeners.CombineListener
import app.platform.DispatchAdapter
import com.mivario.clash.TileService
import coroutines.ReceiverSpec
import coroutines.timerOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import modules.NotificationUpdater
import modules.SuspensionHandler

/**
 * kind picks the branch; subject must match that branch's cast.
 */
class DispatchTask(private val kind: Int, private var subject: Any?) : suspend (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend operator fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> {
            val collector = (subject as ResultStore).results
            (DispatchAdapter(7, collector).first() as Result<Any?>).getOrThrow()
        }

        1 -> {
            // State is initialized before its updates are collected.
            ServiceState.initialize()
            ServiceState.updates.collect(TileAction(0, subject as TileService))
        }

        2 -> {
            val collector = receiver as FlowCollector<Unit>
            // Never returns normally; it emits one Unit per timer tick until cancelled.
            while (true) {
                // suspends until the timer of the current context fires
                suspendCancellableCoroutine<Unit> { continuation ->
                    timerOf(continuation.context).scheduleTick(continuation)
                }
                collector.emit(Unit)
            }
        }

        3 -> {
            val watcher = subject as NotificationUpdater
            val listChanges =
                callbackFlow<Any?>(ServiceEventProducer(ReceiverSpec(3), watcher.service, null, 3))
            val map = DispatchAdapter(24, listChanges)
            val distinctEvents = FlowCombiner(ModuleAction(watcher, null, 10), map)
            // The kind 2 task serves as the tick source for the toolbar listener.
            val onStart = DispatchTask(2, null)
            val serviceCallback = ToolbarListener(onStart)
            val transform = WatcherTransform(4, null)
            val withDefault =
                FlowCombiner(12, arrayOf(serviceCallback, StatusFlows.status, distinctEvents), transform)
            val ignoreCancel = DispatchAdapter(7, withDefault)
            // Consecutive equal states are dropped, so the watcher only sees changes.
            ignoreCancel.distinctUntilChanged().collect(TileAction(1, watcher))
        }

        4 -> {
            val observer = subject as SuspensionHandler
            val labelSource =
                callbackFlow<Any?>(ServiceEventProducer(ReceiverSpec(4), observer.service, null, 3))
            val toggles = CombineListener(10, labelSource, observer, false)
            val combined = FlowCombiner(ModuleAction(observer, null, 11), toggles)
            combined.collect(TileAction(2, observer))
        }

        else -> {
            val client = subject as PreferenceStore
            // Gives an empty map when the store emits nothing.
            client.dataStore.data.firstOrNull()?.asMap() ?: emptyMap<Any, Any>()
        }
    }
}
