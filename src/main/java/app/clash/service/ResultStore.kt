/*
 * Queues success and failure results for consumers, in the order they were sent.
 */
package app.clash.service

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** Results put in, handed out in order through results. */
class ResultStore {
    /**
     * With UNLIMITED capacity, trySend never waits or drops while the channel is open.
     */
    private val channel = Channel<Result<Any?>>(Channel.UNLIMITED)

    /**
     * Each result reaches only one collector, even when there are several.
     */
    val results: Flow<Result<Any?>> = channel.receiveAsFlow()

    fun succeed(value: Any?) {
        channel.trySend(Result.success(value))
    }

    fun fail(error: Throwable) {
        channel.trySend(Result.failure(error))
    }
}
