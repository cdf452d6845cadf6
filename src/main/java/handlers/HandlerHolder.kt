package handlers

import app.clash.service.ClearIfSameHandler
import ie.q_2
import kotlinx.coroutines.Job

/** Keeps one running job at a time; a job's completion clears it only while it is still the one held. */
class HandlerHolder {
    @JvmField
    var current: q_2? = null

    /** Cancels the job held so far and holds this one instead. */
    fun hold(job: Job) {
        current?.cancel()
        val held = q_2(job)
        current = held
        @Suppress("UNCHECKED_CAST")
        job.invokeOnCompletion(ClearIfSameHandler(this, held) as (Throwable?) -> Unit)
    }

    fun cancel() {
        current?.cancel()
    }
}
