package app.clash.service;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame for xe.SuspendHelpers.writeText. The file field keeps the working File across a suspension.
 */
public final class FileContinuation extends ContinuationImpl {
    public File file;
    public Object result;
    public int label;

    public FileContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return xe.SuspendHelpers.writeText(null, null, this);
    }
}
