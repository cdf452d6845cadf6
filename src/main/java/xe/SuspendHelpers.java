/*
 * Two suspend functions in continuation-passing form; each keeps its progress in a frame object
 * whose label names the step to resume at. A first call wraps the caller's continuation in a new
 * frame. A frame passed back in with the top label bit set is reused as a resumption. Each returns
 * its result directly when nothing suspended, or returns COROUTINE_SUSPENDED, after which the
 * result is read from frame.result on re-entry at label 1.
 */
package xe;

import app.clash.service.FileContinuation;
import app.clash.service.FlowContinuation;

import java.io.File;
import java.util.Collection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Suspend helpers of the service: writeText writes a file off the main thread, firstOf waits on a flow.
 */
public final class SuspendHelpers {
    private SuspendHelpers() {}

    /** Writes text to file on the IO dispatcher and returns the file. */
    public static Object writeText(File file, String text, Continuation continuation) {
        FileContinuation frame;
        // Integer.MIN_VALUE is the sign bit alone: the & tests that bit, and the subtraction
        // clears it to leave the plain step label.
        if (continuation instanceof FileContinuation && (((FileContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (FileContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new FileContinuation(continuation);
        }
        Object result = frame.result;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                final File target = file;
                // Saved because a re-entry at label 1 takes the file from the frame, so the method
                // returns the file of the first call.
                frame.file = target;
                frame.label = 1;
                Object written = BuildersKt.withContext(Dispatchers.getIO(), (scope, c) -> {
                    FilesKt.writeText(target, text, Charsets.UTF_8);
                    return Unit.INSTANCE;
                }, frame);
                // If withContext finished without suspending, the break returns the file at once.
                if (written == suspended) return suspended;
                break;
            case 1:
                file = frame.file;
                // A failed write comes back as a failure result and is rethrown here.
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return file;
    }

    /** Waits for the first value of flow that is one of values, and returns it. */
    public static Object firstOf(Flow flow, Collection values, Continuation continuation) {
        FlowContinuation frame;
        if (continuation instanceof FlowContinuation && (((FlowContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (FlowContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new FlowContinuation(continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // Set before calling first, so a later re-entry goes to case 1 and returns
                // frame.result.
                frame.label = 1;
                // Returns the value, or COROUTINE_SUSPENDED until one comes.
                return FlowKt.first(flow, (value, c) -> values.contains(value), frame);
            case 1:
                // If the flow completes with no value in values, first fails with
                // NoSuchElementException. That error reaches the caller either directly or through
                // this rethrow.
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
