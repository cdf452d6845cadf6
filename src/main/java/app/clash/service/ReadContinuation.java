/*
 * Suspension frame for ServiceOperations.read, carrying the held Mutex, the resumed result and the
 * label.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

public final class ReadContinuation extends ContinuationImpl {
    public Mutex lock;
    public Object result;
    public int label;
    public final ServiceOperations owner;

    public ReadContinuation(ServiceOperations serviceOperations, Continuation continuation) {
        super(continuation);
        this.owner = serviceOperations;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit set on label marks this as a resume, and read is re-entered with this frame
        // as its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.read(this);
    }
}
