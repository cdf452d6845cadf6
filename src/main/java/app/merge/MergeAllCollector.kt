/*
 * Combines several flows into snapshots of their latest values. invoke launches one collector per
 * flow in the given scope, and they all feed a single channel through IndexedCollector. It keeps
 * the newest value for each index and calls merger with the whole array once every flow has
 * produced at least one value. The loop ends when the last source finishes and closes the channel.
 */
package app.merge

import java.util.concurrent.atomic.AtomicInteger
import kotlin.collections.IndexedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class MergeAllCollector(
    private val flows: Array<Flow<Any?>>,
    private val merger: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
    private val collector: FlowCollector<Any?>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val size = flows.size
        // With no flows, merger is never called.
        if (size == 0) return
        val elements = Array<Any?>(size) { UNINITIALIZED }
        val channel = Channel<IndexedValue<Any?>>(size)
        val remaining = AtomicInteger(size)
        for (i in 0 until size) {
            scope.launch {
                try {
                    flows[i].collect(IndexedCollector(channel, i))
                } finally {
                    // The decrement sits in finally, so a source that fails or is cancelled still
                    // counts, and the channel is closed only after the last source ends.
                    if (remaining.decrementAndGet() == 0) {
                        channel.close()
                    }
                }
            }
        }
        // Each round bumps tag, so seen marks the indices handled in this round without clearing
        // the array.
        val seen = ByteArray(size)
        // filled counts slots that have never received a value.
        var filled = size
        var tag = 1.toByte()
        while (true) {
            // receiveCatching gives null only when the channel is closed and empty, or has failed,
            // and that ends the merge.
            var indexed = channel.receiveCatching().getOrNull() ?: break
            // drain what is already buffered, but stop at a second value from the same flow in this round
            while (true) {
                val i = indexed.index
                val previous = elements[i]
                elements[i] = indexed.value
                if (previous === UNINITIALIZED) filled--
                if (seen[i] == tag) break
                seen[i] = tag
                indexed = channel.tryReceive().getOrNull() ?: break
            }
            if (filled == 0) {
                // merger gets the same elements array every time, not a copy.
                merger(collector, elements)
            }
            tag = ((tag + 1) and 0xFF).toByte()
        }
    }
}
