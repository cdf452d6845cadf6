/*
 * Suspension frame for ServiceActions.lookupAlt that keeps the resumed result and the label
 * between suspensions.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LookupContinuationB extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceActions owner;

    public LookupContinuationB(ServiceActions serviceActions, Continuation continuation) {
        super(continuation);
        this.owner = serviceActions;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters lookupAlt with this frame. The suspension marker is returned unwrapped, and
        // any other result is wrapped in kd.g_2.
        Object info = this.owner.lookupAlt(this);
        return info == CoroutineSingletons.COROUTINE_SUSPENDED ? info : new kd.g_2(info);
    }
}
