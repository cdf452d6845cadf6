/*
 * Suspension frame for ServiceController.close that holds only the resumed result and the label.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CloseContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceController owner;

    public CloseContinuation(ServiceController serviceController, Continuation continuation) {
        super(continuation);
        this.owner = serviceController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit set on label marks a resume, and close is re-entered with this same frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.close(this);
    }
}
