/*
 * Suspension frame for ServiceOperations.serialize that keeps the resumed result and the label
 * between suspensions.
 */
package app.clash.service;

import java.io.Serializable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SerializeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceOperations owner;

    public SerializeContinuation(ServiceOperations serviceOperations, Continuation continuation) {
        super(continuation);
        this.owner = serviceOperations;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters serialize with two null arguments and this frame. The COROUTINE_SUSPENDED
        // marker is returned as it is so the suspension carries through, and any other value is
        // wrapped in kd.g_2.
        Serializable serializable = this.owner.serialize(null, null, this);
        return serializable == CoroutineSingletons.COROUTINE_SUSPENDED ? serializable : new kd.g_2(serializable);
    }
}
