/*
 * Wraps suspending steps so that their errors come back as values. delay runs a coroutine body
 * after a pause, and lookup and lookupAlt read the stored and held options from ServiceOperations.
 * Each catch turns a throw into a ResultKt.createFailure value instead of propagating it, and
 * callers such as vpnOptions and reset test or unwrap those values.
 */
package app.clash.service;

import common.GlobalState;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DelayKt;

/**
 * Steps of the service that hand back a kotlin Result (a failure is caught, not thrown).
 */
public final class ServiceActions {
    public static final ServiceActions INSTANCE = new ServiceActions();

    private ServiceActions() {}

    /** Waits delay ms, then runs next on GlobalState; its result. */
    public final Object delay(long delay, SuspendLambda next, Continuation continuation) {
        DelayContinuation frame;
        // A frame of this method's own type with the sign bit of label set is being resumed: the
        // bit is cleared and the saved label says where to go on. Any other continuation belongs
        // to the caller, so a new frame wraps it.
        if (continuation instanceof DelayContinuation && (((DelayContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (DelayContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new DelayContinuation(this, continuation);
        }
        Object result = frame.result;
        try {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.delay = delay;
                    frame.next = next;
                    frame.label = 1;
                    // When the delay completes at once, control falls through into case 1 without
                    // returning.
                    if (DelayKt.delay(delay, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                case 1:
                    ResultKt.throwOnFailure(result);
                    // The step gets this frame as its completion, so its end resumes here at label
                    // 2 with its value.
                    frame.label = 2;
                    // Returns the step's value, or COROUTINE_SUSPENDED until it has one.
                    return ((Function2) frame.next).invoke(GlobalState.INSTANCE, frame);
                case 2:
                    ResultKt.throwOnFailure(result);
                    // Here result is the step's value, which is Unit for a QuickActionTask.
                    return result;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable error) {
            // Any throw from the wait, from the step's start or from a failed resume comes back as
            // a failure value, and reset rethrows it.
            return ResultKt.createFailure(error);
        }
    }

    /** The options stored in the app's files (ServiceOperations.read), or null. */
    public final Object lookup(Continuation continuation) {
        LookupContinuation frame;
        if (continuation instanceof LookupContinuation && (((LookupContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (LookupContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LookupContinuation(this, continuation);
        }
        Object result = frame.result;
        try {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.label = 1;
                    // read's own value, or COROUTINE_SUSPENDED, is returned directly; on resume,
                    // case 1 passes the value on.
                    return ServiceOperations.INSTANCE.read(frame);
                case 1:
                    ResultKt.throwOnFailure(result);
                    return result;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable error) {
            // A malformed or unreadable file comes back here as a failure, which vpnOptions treats
            // as no stored options before falling back to defaults.
            return ResultKt.createFailure(error);
        }
    }

    /** The options held in memory (ServiceOperations.fetch), or null. */
    public final Object lookupAlt(Continuation continuation) {
        LookupContinuationB frame;
        if (continuation instanceof LookupContinuationB && (((LookupContinuationB) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (LookupContinuationB) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LookupContinuationB(this, continuation);
        }
        Object result = frame.result;
        try {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.label = 1;
                    // This has the same shape as lookup, but reads the held options instead of the
                    // file.
                    return ServiceOperations.INSTANCE.fetch(frame);
                case 1:
                    ResultKt.throwOnFailure(result);
                    return result;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable error) {
            return ResultKt.createFailure(error);
        }
    }
}
