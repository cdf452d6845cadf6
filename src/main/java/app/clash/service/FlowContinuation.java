package app.clash.service;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame for xe.SuspendHelpers.firstOf. It holds only the resumed result and the label.
 */
public final class FlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public FlowContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Null arguments are passed because a resume reads its state back from this frame.
        return xe.SuspendHelpers.firstOf(null, null, this);
    }
}
