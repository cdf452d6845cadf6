/*
 * Suspension frame for ServiceActions.delay. Across a suspension it keeps the delay amount and the
 * next suspend lambda.
 */
package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class DelayContinuation extends ContinuationImpl {
    public long delay;
    public SuspendLambda next;
    public Object result;
    public int label;
    public final ServiceActions owner;

    public DelayContinuation(ServiceActions serviceActions, Continuation continuation) {
        super(continuation);
        this.owner = serviceActions;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters delay with zero, null and this frame. A COROUTINE_SUSPENDED marker is returned
        // unwrapped so the caller still sees a suspension; any other value is wrapped in kd.g_2.
        Object delay = this.owner.delay(0L, null, this);
        return delay == CoroutineSingletons.COROUTINE_SUSPENDED ? delay : new kd.g_2(delay);
    }
}
