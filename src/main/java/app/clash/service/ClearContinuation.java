/*
 * Suspension frame for ServiceController.loadOptions. Between suspensions it keeps a flag holder,
 * a Mutex, the resumed result and the label.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

public final class ClearContinuation extends ContinuationImpl {
    public BooleanHolder flag;
    public Mutex lock;
    public Object result;
    public int label;
    public final ServiceController owner;

    public ClearContinuation(ServiceController serviceController, Continuation continuation) {
        super(continuation);
        this.owner = serviceController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks a resume. loadOptions is then re-entered with a null
        // argument and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadOptions(null, this);
    }
}
