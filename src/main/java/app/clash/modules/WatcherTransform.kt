/*
 * Builds notification text from combined inputs: invoke tracks when the service entered STARTED,
 * then formats the state's label through labelOf and the time elapsed since then.
 */
package app.clash.modules

import android.os.SystemClock
import android.text.format.DateUtils
import app.clash.service.RunState
import kotlinx.coroutines.flow.FlowCollector
import modules.ExtendedNotificationParams
import kotlin.coroutines.Continuation

/**
 * Merges [tick, status, screen on] into the notification's params: the state's label and, while
 * started, the time since it started. Nothing is emitted while the screen is off.
 */
class WatcherTransform(private val kind: Int, completion: Continuation<*>?) :
    suspend (FlowCollector<Any?>, Array<Any?>) -> Unit {
    private var startedAt = -1L

    override suspend fun invoke(collector: FlowCollector<Any?>, values: Array<Any?>) {
        val status = values[1] as RunState
        val now = SystemClock.elapsedRealtime()
        // This is updated before the screen check, so the start time survives stretches with the
        // screen off, and leaving STARTED resets it to -1.
        startedAt = if (status != RunState.STARTED) -1L else if (startedAt < 0) now else startedAt
        if (values[2] != true) return
        // For example, a start at 10 000 ms with now at 75 000 ms gives 65 s, shown as 01:05.
        val elapsed = if (startedAt < 0) "" else DateUtils.formatElapsedTime((now - startedAt) / 1000)
        collector.emit(ExtendedNotificationParams(labelOf(status), elapsed))
    }
}

/**
 * STOPPING becomes Stopping: the enum name is lowercased and its first letter raised.
 */
fun labelOf(status: RunState) =
    if (status == RunState.STARTED) "Running" else status.name.lowercase().replaceFirstChar(Char::uppercaseChar)
