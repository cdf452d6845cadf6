/*
 * Suspension frame for the static ServiceController.start. It keeps a BooleanHolder, two mutexes,
 * VpnOptions, the resumed result and the label.
 */
package app.clash.service;

import com.mivario.clash.service.models.VpnOptions;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

public final class VpnStartContinuation extends ContinuationImpl {
    public BooleanHolder owner;
    public Mutex lock;
    public VpnOptions options;
    public Mutex nextLock;
    public Object result;
    public int label;

    public VpnStartContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        ServiceController serviceController = ServiceController.INSTANCE;
        // The resume goes through the static start with a null argument and this frame, not
        // through an instance method.
        return ServiceController.start(null, this);
    }
}
