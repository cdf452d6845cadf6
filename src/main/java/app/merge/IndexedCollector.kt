/*
 * Tags each value from one source flow with its index and sends it to a shared channel.
 */
package app.merge

import kotlin.collections.IndexedValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class IndexedCollector(
    private val channel: Channel<IndexedValue<Any?>>,
    private val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        channel.send(IndexedValue(index, value))
        // Yielding after each send lets other coroutines run between emissions.
        yield()
    }
}
