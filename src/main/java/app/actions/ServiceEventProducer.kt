/*
 * Turns broadcasts into a flow: invoke registers a receiver on the service with an IntentFilter
 * built by the spec and forwards each Intent into the producer's channel, holding the registration
 * until collection ends.
 */
package app.actions

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import coroutines.ReceiverSpec
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlin.coroutines.Continuation

/**
 * The body of a callbackFlow: while it is collected, a receiver registered on the service for the
 * spec's actions sends every Intent it gets; closing the flow unregisters it.
 */
class ServiceEventProducer(
    private val spec: ReceiverSpec,
    private val service: Service,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (ProducerScope<Any?>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Any?>) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // onReceive can't suspend, so trySend is used, and an Intent is dropped when the
                // channel is closed or full.
                scope.trySend(intent)
            }
        }
        val filter = IntentFilter().apply(spec)
        // The flags overload exists only from API 33, and NOT_EXPORTED keeps other apps from
        // sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            service.registerReceiver(receiver, filter)
        }
        // callbackFlow expects its block to end in awaitClose; without it the block would return
        // at once and the flow would fail instead of staying open.
        scope.awaitClose { service.unregisterReceiver(receiver) }
    }
}
