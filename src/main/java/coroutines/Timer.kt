/*
 * Schedules one-second ticks through kotlinx's internal Delay: scheduleTick asks a Delay to resume
 * a waiting continuation after TICK_MILLIS, and timerOf chooses that Delay from a coroutine
 * context.
 */
package coroutines

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** The interval between two ticks. */
const val TICK_MILLIS = 1000L

/** Resumes a waiting continuation one tick later, on the dispatcher's own clock. */
@OptIn(InternalCoroutinesApi::class)
class Timer(private val delay: Delay) {
    /**
     * Returns at once without suspending; the continuation resumes about 1000 ms later on that
     * Delay's dispatcher.
     */
    fun scheduleTick(continuation: CancellableContinuation<Unit>) =
        delay.scheduleResumeAfterDelay(TICK_MILLIS, continuation)
}

/** The timer of a context: its dispatcher when that can delay, else the main thread's. */
@OptIn(InternalCoroutinesApi::class)
fun timerOf(context: CoroutineContext) =
    Timer(context[ContinuationInterceptor] as? Delay ?: Dispatchers.Main as Delay)
