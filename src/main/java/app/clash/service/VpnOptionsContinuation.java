/*
 * Suspension frame for ServiceOperations.vpnOptions. It keeps VpnOptions, a Mutex, a
 * ServiceActions reference, the resumed result and the label across suspensions.
 */
package app.clash.service;

import com.mivario.clash.service.models.VpnOptions;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

public final class VpnOptionsContinuation extends ContinuationImpl {
    public VpnOptions options;
    public Mutex lock;
    public ServiceActions next;
    public Object result;
    public int label;
    public final ServiceOperations owner;

    public VpnOptionsContinuation(ServiceOperations serviceOperations, Continuation continuation) {
        super(continuation);
        this.owner = serviceOperations;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks a resume. vpnOptions is then re-entered with a null
        // argument and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.vpnOptions(null, this);
    }
}
