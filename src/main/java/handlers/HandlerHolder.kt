/*
 * hold cancels the previous job before taking the new one, and the completion handler clears
 * current only if that job is still current.
 */
package handlers

import app.clash.service.ClearIfSameHandler
import kotlinx.coroutines.Job

/** Keeps one running job at a time; a job's completion clears it only while it is still the one held. */
class HandlerHolder {
    @JvmField
    var current: Job? = null

    /** Cancels the job held so far and holds this one instead. */
    fun hold(job: Job) {
        current?.cancel()
        current = job
        @Suppress("UNCHECKED_CAST")
        job.invokeOnCompletion(ClearIfSameHandler(this, job) as (Throwable?) -> Unit)
    }

    fun cancel() {
        current?.cancel()
    }
}
