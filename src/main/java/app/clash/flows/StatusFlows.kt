/*
 * Exposes the service's run-state updates as a plain Flow for collectors.
 */
package app.clash.flows

import app.clash.service.ServiceState
import kotlinx.coroutines.flow.Flow

object StatusFlows {
    /** The service's run state, as ServiceState publishes it. */
    val status: Flow<Any?> get() = ServiceState.updates
}
