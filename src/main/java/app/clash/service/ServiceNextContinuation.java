/*
 * Suspension frame for ServiceController.next that holds only the resumed result and the label.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceNextContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceController owner;

    public ServiceNextContinuation(ServiceController serviceController, Continuation continuation) {
        super(continuation);
        this.owner = serviceController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks a resume, and next is re-entered with this frame as
        // its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.next(this);
    }
}
