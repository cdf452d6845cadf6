/*
 * Forwards each value to the wrapped collector, either unchanged or mapped, as kind chooses.
 */
package relay

import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector

/** Kind 2 relays values as they are; kind 3 turns a screen broadcast into whether the screen is on. */
class RelayCollector(private val collector: FlowCollector<Any?>, private val kind: Int) : FlowCollector<Any?> {
    /**
     * Every kind but 2 casts to Intent, so a non-Intent value throws; any action other than
     * ACTION_SCREEN_ON, screen off included, gives false.
     */
    override suspend fun emit(value: Any?) = when (kind) {
        2 -> collector.emit(value)
        else -> collector.emit((value as Intent).action == Intent.ACTION_SCREEN_ON)
    }
}
