/*
 * Suspension frame for the static ServiceController.stop, keeping a BooleanHolder, a Mutex, the
 * resumed result and the label.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

public final class VpnStopContinuation extends ContinuationImpl {
    public BooleanHolder owner;
    public Mutex lock;
    public Object result;
    public int label;

    public VpnStopContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        ServiceController serviceController = ServiceController.INSTANCE;
        // After the resume bit is set, the static stop is re-entered with a null argument and this
        // frame.
        return ServiceController.stop(null, this);
    }
}
