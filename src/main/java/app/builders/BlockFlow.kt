/*
 * Adapts a suspend block into a cold Flow: each collect call runs the block afresh and hands it
 * the collector.
 */
package app.builders

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow whose body is a suspend block run on each collector. */
class BlockFlow(private val block: suspend (Any?) -> Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        block(collector)
    }
}
