/*
 * Runs one start, stop or toggle as a coroutine: invokeSuspend waits through
 * ServiceController.next for a settled state, then calls loadOptions and start, or stop, or close.
 * It resumes at the step named by label after each suspension.
 */
package app.clash.service;

import com.mivario.clash.service.models.VpnOptions;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * A quick action as a coroutine body. Kind 0 starts the service, kind 1 stops it, kind 2 toggles it;
 * each acts once the state is settled (STARTED or STOPPED).
 */
public final class QuickActionTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public int label;

    public QuickActionTask(int arity, Continuation continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets a fresh task bound to its completion, so one instance can be launched many
        // times.
        return new QuickActionTask(2, completion, this.kind);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((QuickActionTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ServiceController controller = ServiceController.INSTANCE;
        while (true) {
            switch (this.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    // A stop skips next here because close waits for a settled state itself.
                    if (this.kind == 1) {
                        this.label = 3;
                        result = controller.close(this);
                    } else {
                        this.label = 1;
                        result = controller.next(this);
                    }
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    // next yields only STARTED or STOPPED, so anything else here is STOPPED and
                    // the options are loaded for a start. For example, kind 2 while STOPPING waits
                    // for STOPPED, then starts.
                    if (result != RunState.STARTED) {
                        this.label = 2;
                        result = controller.loadOptions(null, this);
                    } else if (this.kind == 2) {
                        this.label = 3;
                        // stop takes the lock on its own and returns false if another call left
                        // STARTED in the meantime.
                        result = ServiceController.stop(null, this);
                    } else {
                        return Unit.INSTANCE;
                    }
                    break;
                case 2:
                    ResultKt.throwOnFailure(result);
                    this.label = 3;
                    // start checks for STOPPED again under lock, so if another start slipped in
                    // after loadOptions, this one gives false.
                    result = ServiceController.start((VpnOptions) result, this);
                    break;
                case 3:
                    ResultKt.throwOnFailure(result);
                    // Close, stop and start all end at label 3. Their boolean is dropped, and only
                    // a failure is thrown.
                    return Unit.INSTANCE;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
    }
}
