/*
 * Runs one of several suspending jobs chosen by kind, and casts subject to a different type for
 * each. Kind 0 awaits one result and rethrows it if it failed. Kinds 1, 3 and 4 collect service,
 * screen or device state into a TileAction. Kind 2 is an endless tick emitter that kind 3 wraps in
 * a BlockFlow. Any other kind returns a snapshot of stored preferences.
 */
package app.clash.service

import app.actions.ModuleAction
import app.actions.ServiceEventProducer
import app.builders.BlockFlow
import app.clash.flows.StatusFlows
import app.clash.modules.WatcherTransform
import app.clash.storage.PreferenceStore
import app.flows.FlowCombiner
import app.listeners.InteractiveFlow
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
 * The receiver argument is read only by kind 2, which needs it to be a FlowCollector.
 */
class DispatchTask(private val kind: Int, private var subject: Any?) : suspend (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend operator fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> {
            val results = (subject as ResultStore).results
            (DispatchAdapter(7, results).first() as Result<Any?>).getOrThrow()
        }

        1 -> {
            // initialize is called before collecting updates.
            ServiceState.initialize()
            ServiceState.updates.collect(TileAction(0, subject as TileService))
        }

        2 -> {
            val collector = receiver as FlowCollector<Unit>
            // The loop has no exit of its own and stops only when the coroutine is cancelled or
            // emit throws.
            while (true) {
                // suspends until the timer of the current context fires
                suspendCancellableCoroutine<Unit> { continuation ->
                    timerOf(continuation.context).scheduleTick(continuation)
                }
                // Each timer firing produces exactly one Unit for the collector.
                collector.emit(Unit)
            }
        }

        3 -> {
            val watcher = subject as NotificationUpdater
            val screenEvents =
                callbackFlow<Any?>(ServiceEventProducer(ReceiverSpec(3), watcher.service, null, 3))
            val screenOn = DispatchAdapter(24, screenEvents)
            val screenStates = FlowCombiner(ModuleAction(watcher, null, 10), screenOn)
            // The kind 2 task serves as the tick source for the block flow.
            val tick = DispatchTask(2, null)
            val ticks = BlockFlow(tick)
            val transform = WatcherTransform(4, null)
            val params =
                FlowCombiner(12, arrayOf(ticks, StatusFlows.status, screenStates), transform)
            val relayed = DispatchAdapter(7, params)
            // distinctUntilChanged drops consecutive equal values, so the tile action runs only
            // when the value changes.
            relayed.distinctUntilChanged().collect(TileAction(1, watcher))
        }

        4 -> {
            val observer = subject as SuspensionHandler
            val deviceEvents =
                callbackFlow<Any?>(ServiceEventProducer(ReceiverSpec(4), observer.service, null, 3))
            val interactiveStates = InteractiveFlow(10, deviceEvents, observer, false)
            val combined = FlowCombiner(ModuleAction(observer, null, 11), interactiveStates)
            combined.collect(TileAction(2, observer))
        }

        else -> {
            val store = subject as PreferenceStore
            // If the data store emits nothing, an empty map is returned instead of null.
            store.dataStore.data.firstOrNull()?.asMap() ?: emptyMap<Any, Any>()
        }
    }
}
