/*
 * Ignores each upstream value: the upstream only decides when to take a reading, and every
 * emission is the interactive state read from the owner's context at that moment.
 */
package app.listeners

import app.actions.interactive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import modules.SuspensionHandler

/** Kind 10: each item of the flow becomes whether the device is interactive now (fallback without a PowerManager). */
class InteractiveFlow(
    private val kind: Int,
    private val flow: Flow<Any?>,
    private val owner: SuspensionHandler,
    private val fallback: Boolean,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        flow.collect { collector.emit(interactive(owner.context) ?: fallback) }
}
