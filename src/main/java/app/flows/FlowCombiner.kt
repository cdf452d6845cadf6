/*
 * A cold Flow whose collect branches on kind each time it is collected. Kind 12 opens a fresh
 * coroutineScope and invokes MergeAllCollector with that scope, so collect returns only after
 * every child the merge starts has finished. Other kinds let the action act on the collector
 * before relaying the first flow in the array.
 */
package app.flows

import app.actions.ModuleAction
import app.clash.modules.WatcherTransform
import app.merge.MergeAllCollector
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kind 12 combines flows through MergeAllCollector and the transform; any other kind runs the
 * action on the collector first, then relays its one flow.
 */
class FlowCombiner(
    private val kind: Int,
    private val flows: Array<Flow<Any?>>,
    private val transform: WatcherTransform?,
    private val action: ModuleAction? = null,
) : Flow<Any?> {
    /**
     * The relaying form: kind 0, a single flow, no transform.
     */
    constructor(action: ModuleAction, flow: Flow<Any?>) : this(0, arrayOf(flow), null, action)

    override suspend fun collect(collector: FlowCollector<Any?>) = when (kind) {
        // transform and action are null-asserted, so kind 12 needs a transform and every other
        // kind an action; otherwise collect throws NullPointerException.
        12 -> coroutineScope { MergeAllCollector(flows, transform!!, collector)(this) }
        else -> {
            action!!.invoke(collector)
            flows[0].collect(collector)
        }
    }
}
