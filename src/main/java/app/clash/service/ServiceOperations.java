/*
 * Keeps the VPN options a start uses, both in memory and in a JSON file in the app's files
 * directory, using Gson in both directions. fetch, read and write each hold the lock around their
 * access, and vpnOptions decides which source wins, reading through ServiceActions so that lookup
 * failures come back as values. serialize does the file write itself, without locking.
 */
package app.clash.service;

import com.google.gson.Gson;
import com.mivario.clash.service.models.VpnOptions;

import common.GlobalState;

import java.io.File;
import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * The options a start carries: held in memory and kept as JSON in the app's files, both under lock.
 */
public final class ServiceOperations {
    public static final ServiceOperations INSTANCE = new ServiceOperations();
    public static final String FILE_NAME = "vpn_options.json";

    /**
     * Guards options and the file. It is separate from ServiceController.lock, which vpnOptions
     * may run under.
     */
    public final Mutex lock = MutexKt.Mutex(false);
    public final Gson gson = new Gson();
    /**
     * The last options given to a start or loaded from the file, null until one of those happens.
     */
    public VpnOptions options;

    private ServiceOperations() {}

    public final File file() {
        return new File(GlobalState.INSTANCE.getApplication().getFilesDir(), FILE_NAME);
    }

    /** The options held in memory, or null. */
    public final Object fetch(Continuation continuation) {
        FetchContinuation frame;
        if (continuation instanceof FetchContinuation && (((FetchContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (FetchContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new FetchContinuation(this, continuation);
        }
        Object result = frame.result;
        Mutex lock;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                lock = this.lock;
                frame.lock = lock;
                frame.label = 1;
                // If the lock wait suspends, the frame comes back through case 1 with the lock now
                // held.
                if (lock.lock(null, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            case 1:
                lock = frame.lock;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            return this.options;
        } finally {
            lock.unlock(null);
        }
    }

    /** Loads the stored options into memory and returns them, or null when none are stored. */
    public final Object read(Continuation continuation) {
        ReadContinuation frame;
        if (continuation instanceof ReadContinuation && (((ReadContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ReadContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ReadContinuation(this, continuation);
        }
        Object result = frame.result;
        Mutex lock;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                lock = this.lock;
                frame.lock = lock;
                frame.label = 1;
                if (lock.lock(null, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            case 1:
                lock = frame.lock;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            File file = file();
            // When there is no file yet, this gives null without touching the held options.
            if (!file.exists()) return null;
            // Malformed JSON or an unreadable file throws here. finally still unlocks, and lookup
            // turns the throw into a failure value.
            VpnOptions options = this.gson.fromJson(FilesKt.readText(file, Charsets.UTF_8), VpnOptions.class);
            // A null parse, as Gson gives for empty content, keeps whatever options were held.
            if (options != null) this.options = options;
            return options;
        } finally {
            lock.unlock(null);
        }
    }

    /** Stores the options held in memory. */
    public final Object write(Continuation continuation) {
        WriteContinuation frame;
        if (continuation instanceof WriteContinuation && (((WriteContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (WriteContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new WriteContinuation(this, continuation);
        }
        Object result = frame.result;
        Mutex lock;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                lock = this.lock;
                frame.lock = lock;
                frame.label = 1;
                // Case 0 falls into case 1 when the lock was free.
                if (lock.lock(null, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
            case 1:
                lock = frame.lock;
                ResultKt.throwOnFailure(result);
                try {
                    frame.label = 2;
                    // serialize takes the held options at this moment, under the lock, so
                    // vpnOptions can't change them during the write.
                    result = serialize(this.options, file(), frame);
                    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                } catch (Throwable error) {
                    // A throw before serialize returns releases the lock here, since the finally
                    // below is never reached.
                    lock.unlock(null);
                    throw error;
                }
                break;
            case 2:
                lock = frame.lock;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            // throwOnFailure covers a failed resume, and the next line rethrows an error that
            // serialize returned as a value. A failed file write therefore makes write throw, and
            // vpnOptions with it.
            ResultKt.throwOnFailure(result);
            // serialize hands back a kotlin Result: boxed in kd.g_2 when it resumes us.
            ResultKt.throwOnFailure(result instanceof kd.g_2 ? ((kd.g_2) result).a : result);
            return Unit.INSTANCE;
        } finally {
            lock.unlock(null);
        }
    }

    /** Writes options into file as JSON; a kotlin Result of the file. */
    public final Serializable serialize(Object options, Object file, Continuation continuation) {
        SerializeContinuation frame;
        if (continuation instanceof SerializeContinuation && (((SerializeContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SerializeContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SerializeContinuation(this, continuation);
        }
        Object result = frame.result;
        try {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.label = 1;
                    // gson.toJson turns the options into JSON text before the write starts.
                    result = xe.SuspendHelpers.writeText((File) file, this.gson.toJson(options), frame);
                    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            // On success, result is taken as the File that was written.
            return (File) result;
        } catch (Throwable error) {
            // The return type is Serializable because a File and the failure value from
            // createFailure are both Serializable.
            return (Serializable) ResultKt.createFailure(error);
        }
    }

    /**
     * The options for a start: given ones are held and stored; else the held ones, else the stored
     * ones, else defaults.
     */
    public final Object vpnOptions(VpnOptions options, Continuation continuation) {
        VpnOptionsContinuation frame;
        if (continuation instanceof VpnOptionsContinuation && (((VpnOptionsContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (VpnOptionsContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new VpnOptionsContinuation(this, continuation);
        }
        Object result = frame.result;
        Object value;
        while (true) {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.options = options;
                    frame.next = ServiceActions.INSTANCE;
                    if (options != null) {
                        // The lock is held only for the assignment and released before write,
                        // which locks the same non-reentrant Mutex itself.
                        frame.lock = this.lock;
                        frame.label = 1;
                        result = frame.lock.lock(null, frame);
                    } else {
                        frame.label = 3;
                        result = frame.next.lookupAlt(frame);
                    }
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    try {
                        this.options = frame.options;
                    } finally {
                        frame.lock.unlock(null);
                    }
                    frame.label = 2;
                    // A failed write throws out of vpnOptions, so start sees it and stops again.
                    result = write(frame);
                    break;
                case 2:
                    ResultKt.throwOnFailure(result);
                    // The given options come back as they were passed.
                    return frame.options;
                case 3:
                    // lookupAlt and lookup hand back kotlin Results; a failure counts as none.
                    value = result instanceof kd.g_2 ? ((kd.g_2) result).a : result;
                    // Held options skip the file, while a held null or a failure falls through to
                    // the file.
                    if (value instanceof VpnOptions) return value;
                    frame.label = 4;
                    // lookup also loads the file's options into memory, so the next call finds
                    // them through lookupAlt.
                    result = frame.next.lookup(frame);
                    break;
                case 4:
                    value = result instanceof kd.g_2 ? ((kd.g_2) result).a : result;
                    // For example, with no held options and no file, lookupAlt and lookup both
                    // give null, and a default VpnOptions is returned without being held or
                    // stored.
                    return value instanceof VpnOptions ? value : new VpnOptions();
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            // A step that finished at once loops straight to its case with the value.
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
    }
}
