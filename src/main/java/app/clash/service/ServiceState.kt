/*
 * Publishes one run state through a StateFlow: update overwrites it, updates gives collectors a
 * read-only view that skips equal consecutive values, and initialize only schedules a refresh on
 * the app-wide scope.
 */
package app.clash.service

import common.GlobalState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The service's run state, STOPPED at first. ServiceController moves it, under its lock.
 */
object ServiceState {
    private val state = MutableStateFlow(RunState.STOPPED)

    val updates: StateFlow<RunState> = state

    fun update(runState: RunState) {
        state.value = runState
    }

    /** Brings a settled state in line with the service connection (ServiceController.refresh). */
    fun initialize() {
        GlobalState.launch { ServiceController.INSTANCE.refresh() }
    }
}
