/*
 * Suspension frame for ServiceActions.lookup that keeps the resumed result and the label between
 * suspensions.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LookupContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceActions owner;

    public LookupContinuation(ServiceActions serviceActions, Continuation continuation) {
        super(continuation);
        this.owner = serviceActions;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters lookup with this frame. A COROUTINE_SUSPENDED marker is passed through as it
        // is, and any real result is wrapped in kd.g_2 before it is returned.
        Object info = this.owner.lookup(this);
        return info == CoroutineSingletons.COROUTINE_SUSPENDED ? info : new kd.g_2(info);
    }
}
