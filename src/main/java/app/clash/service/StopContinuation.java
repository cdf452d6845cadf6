/*
 * Suspension frame for ServiceController.halt, carrying the held Mutex, the resumed result and the
 * label.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

public final class StopContinuation extends ContinuationImpl {
    public Mutex lock;
    public Object result;
    public int label;
    public final ServiceController owner;

    public StopContinuation(ServiceController serviceController, Continuation continuation) {
        super(continuation);
        this.owner = serviceController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resume, and the frame is handed back to halt rather than
        // to a method with a stop name.
        this.label |= Integer.MIN_VALUE;
        return this.owner.halt(this);
    }
}
