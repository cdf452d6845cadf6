/*
 * Drives ProxyService's lifecycle behind one Mutex: start, stop and halt move ServiceState through
 * STARTING and STOPPING, while bind, unbind and the ServiceConnection callbacks keep control
 * pointing at the live binding. Quick actions reach start and stop through next, loadOptions and
 * close, which wait for a settled state first, and reset chains close with a delayed start. Code
 * that already holds the lock passes a BooleanHolder whose value is true, so stop and loadOptions
 * skip locking again, since the Mutex is not reentrant.
 */
package app.clash.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.mivario.clash.service.ProxyService;
import com.mivario.clash.service.models.VpnOptions;

import common.GlobalState;

import ipc.ProxyBinder;
import ipc.ProxyControl;

import java.util.Arrays;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * Starts and stops ProxyService for the app, moving ServiceState under lock. A start binds to the
 * service and calls ProxyControl.start through its binder; a stop calls ProxyControl.stop and unbinds.
 * A BooleanHolder is a lock owner: its value is true when a start (or halt) already holds the lock for
 * the stop it is handed to.
 */
public final class ServiceController implements ServiceConnection {
    public static final ServiceController INSTANCE = new ServiceController();
    /**
     * These are the two states nothing is moving between: next waits for one of them, and refresh
     * acts only in them.
     */
    public static final List<RunState> SETTLED = Arrays.asList(RunState.STARTED, RunState.STOPPED);
    /**
     * The pause, in ms, between close and the new start in reset.
     */
    public static final long RESTART_DELAY = 1000L;

    /**
     * One lock covers every state change here, so only one start, stop or halt runs at a time. Its
     * owners are BooleanHolders or null.
     */
    public final Mutex lock = MutexKt.Mutex(false);
    // The binding to ProxyService: null while unbound, completed once the service connects.
    public CompletableDeferred<ProxyControl> control;

    private ServiceController() {}

    /**
     * Starts the service with options: STOPPED -> STARTING -> STARTED, true; false when not STOPPED.
     * A failed start stops again (-> STOPPING -> STOPPED) and gives false.
     */
    public static Object start(VpnOptions options, Continuation continuation) {
        VpnStartContinuation frame;
        if (continuation instanceof VpnStartContinuation && (((VpnStartContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (VpnStartContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new VpnStartContinuation(continuation);
        }
        Object result = frame.result;
        ServiceState state = ServiceState.INSTANCE;
        while (true) {
            try {
                switch (frame.label) {
                    case 0:
                        ResultKt.throwOnFailure(result);
                        frame.options = options;
                        // A value of true marks this start as the lock holder, so the recovery
                        // stop below runs inside the lock without locking again.
                        frame.owner = new BooleanHolder(true);
                        frame.lock = INSTANCE.lock;
                        frame.label = 1;
                        // This suspends while another start, stop or halt holds the lock.
                        result = frame.lock.lock(frame.owner, frame);
                        break;
                    case 1:
                        ResultKt.throwOnFailure(result);
                        // Only a STOPPED service can start; STARTING, STARTED or STOPPING give
                        // false with no change.
                        if (state.getUpdates().getValue() != RunState.STOPPED) {
                            frame.lock.unlock(frame.owner);
                            return Boolean.FALSE;
                        }
                        state.update(RunState.STARTING);
                        // From here the lock is held across the transition, and a failure stops again.
                        frame.nextLock = frame.lock;
                        frame.label = 2;
                        // Given options are held and written to the file, while null picks the
                        // held, stored or default options.
                        result = ServiceOperations.INSTANCE.vpnOptions(frame.options, frame);
                        break;
                    case 2:
                        ResultKt.throwOnFailure(result);
                        frame.options = (VpnOptions) result;
                        frame.label = 3;
                        // bind sets control before the wait. await throws if binding failed or no
                        // ProxyBinder arrived, and that leads into the stop-again path.
                        result = INSTANCE.bind().await(frame);
                        break;
                    case 3:
                        // result is the connected ProxyControl. If its start throws, the state
                        // stays STARTING until the catch stops again.
                        ResultKt.throwOnFailure(result);
                        ((ProxyControl) result).start();
                        state.update(RunState.STARTED);
                        // The unlock uses the same holder that locked, because Mutex.unlock with a
                        // different owner throws.
                        frame.nextLock.unlock(frame.owner);
                        return Boolean.TRUE;
                    case 4:
                        // This is reached after the recovery stop. The lock is released first, so
                        // even a failed stop leaves it free.
                        frame.nextLock.unlock(frame.owner);
                        ResultKt.throwOnFailure(result);
                        return Boolean.FALSE;
                    default:
                        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                }
            } catch (Throwable error) {
                // A failure before STARTING has changed nothing, and a failure during the recovery
                // stop isn't retried, so both propagate as they are.
                if (frame.nextLock == null || frame.label == 4) throw error;
                Log.w("BAT", "Unable to start the service: " + error);
                // For example, if bind fails while the state is STARTING, label becomes 4 and stop
                // moves through STOPPING to STOPPED and unbinds. start then returns false.
                frame.label = 4;
                try {
                    // frame.owner has a value of true, so stop neither locks nor checks for
                    // STARTED.
                    result = stop(frame.owner, frame);
                } catch (Throwable stopError) {
                    // A synchronous throw from stop would skip case 4, so the lock is released
                    // here.
                    frame.nextLock.unlock(frame.owner);
                    throw stopError;
                }
            }
            // After a step that finished at once, the loop runs the next case with that step's
            // result.
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
    }

    /**
     * Stops the service: STARTED -> STOPPING -> STOPPED, true; false when not STARTED. Handed an owner
     * whose value is true, it runs inside that caller's lock and stops from any state.
     */
    public static Object stop(BooleanHolder owner, Continuation continuation) {
        VpnStopContinuation frame;
        if (continuation instanceof VpnStopContinuation && (((VpnStopContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (VpnStopContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new VpnStopContinuation(continuation);
        }
        Object result = frame.result;
        ServiceState state = ServiceState.INSTANCE;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // With no owner given, this call owns the lock itself through a holder whose value
                // is false.
                frame.owner = owner != null ? owner : new BooleanHolder(false);
                frame.lock = INSTANCE.lock;
                frame.label = 1;
                // An owner with a value of true already holds the lock, so the wait is skipped and
                // control breaks to the stop below.
                if (!frame.owner.value && frame.lock.lock(frame.owner, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        owner = frame.owner;
        // Another call may have changed the state between a caller's next and this check. Without
        // the lock passed in, anything but STARTED gives false.
        if (!owner.value && state.getUpdates().getValue() != RunState.STARTED) {
            frame.lock.unlock(owner);
            return Boolean.FALSE;
        }
        state.update(RunState.STOPPING);
        try {
            // control is null when the binding never connected, as after a failed bind in start.
            ProxyControl control = INSTANCE.currentControl();
            if (control != null) control.stop();
        } finally {
            INSTANCE.unbind();
            state.update(RunState.STOPPED);
            // Only a call that locked here unlocks here; a holder with a value of true belongs to
            // start or halt, which release the lock themselves.
            if (!owner.value) frame.lock.unlock(owner);
        }
        return Boolean.TRUE;
    }

    /** The options a start uses (ServiceOperations.vpnOptions), read under lock unless flag holds it. */
    public final Object loadOptions(BooleanHolder flag, Continuation continuation) {
        ClearContinuation frame;
        if (continuation instanceof ClearContinuation && (((ClearContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ClearContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ClearContinuation(this, continuation);
        }
        Object result = frame.result;
        while (true) {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    // A holder with a value of true means the caller already holds the lock.
                    // Otherwise this call takes the lock for the read.
                    frame.flag = flag != null ? flag : new BooleanHolder(false);
                    frame.lock = this.lock;
                    frame.label = 1;
                    result = frame.flag.value ? Unit.INSTANCE : frame.lock.lock(frame.flag, frame);
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    frame.label = 2;
                    try {
                        // The controller lock keeps this read in step with starts and stops, while
                        // the options themselves are guarded by ServiceOperations' own lock.
                        result = ServiceOperations.INSTANCE.vpnOptions(null, frame);
                    } catch (Throwable error) {
                        if (!frame.flag.value) frame.lock.unlock(frame.flag);
                        throw error;
                    }
                    break;
                case 2:
                    // The lock is released before the failure check, so a failed read still frees
                    // it.
                    if (!frame.flag.value) frame.lock.unlock(frame.flag);
                    ResultKt.throwOnFailure(result);
                    return result;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
    }

    /** Once the state is settled (next), stops the service if it runs. */
    public final Object close(Continuation continuation) {
        CloseContinuation frame;
        if (continuation instanceof CloseContinuation && (((CloseContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (CloseContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new CloseContinuation(this, continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                // Case 0 falls into case 1 when next returns at once.
                if (next(frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
            case 1:
                ResultKt.throwOnFailure(result);
                frame.label = 2;
                // stop's boolean is dropped, so close ends with Unit whether or not anything
                // stopped.
                if (stop(null, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                return Unit.INSTANCE;
            case 2:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** Once the state is settled (next), sets it from the binding: STARTED while bound, else STOPPED. */
    public final Object refresh(Continuation continuation) {
        RefreshContinuation frame;
        if (continuation instanceof RefreshContinuation && (((RefreshContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (RefreshContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new RefreshContinuation(this, continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                if (next(frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // A start or stop may have begun meanwhile; it sets the state itself.
        if (SETTLED.contains(ServiceState.INSTANCE.getUpdates().getValue())) {
            // For example, STOPPED while control is connected becomes STARTED, and STARTED with no
            // connected control becomes STOPPED.
            ServiceState.INSTANCE.update(currentControl() != null ? RunState.STARTED : RunState.STOPPED);
        }
        return Unit.INSTANCE;
    }

    /** Restarts the service: close, then a start RESTART_DELAY ms later. */
    public final Object reset(Continuation continuation) {
        ResetContinuation frame;
        if (continuation instanceof ResetContinuation && (((ResetContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ResetContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResetContinuation(this, continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                if (close(frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
            case 1:
                ResultKt.throwOnFailure(result);
                frame.label = 2;
                // QuickActionTask kind 0 waits for a settled state again and starts only if the
                // state is STOPPED, so a start that slipped in during the pause isn't repeated.
                result = ServiceActions.INSTANCE.delay(RESTART_DELAY, new QuickActionTask(2, null, 0), frame);
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                // delay hands back a kotlin Result, boxed in kd.g_2 when it resumes us.
                result = ((kd.g_2) result).a;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // A failed restart is thrown from reset, whether it came back at once or on resume.
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }

    /** The next settled state: the current one if settled, else the first STARTED or STOPPED to come. */
    public final Object next(Continuation continuation) {
        ServiceNextContinuation frame;
        if (continuation instanceof ServiceNextContinuation && (((ServiceNextContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ServiceNextContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ServiceNextContinuation(this, continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                // firstOf is given the updates flow and the SETTLED list. Its value is returned
                // directly, or from case 1 on resume.
                return xe.SuspendHelpers.firstOf(ServiceState.INSTANCE.getUpdates(), SETTLED, frame);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** Stops the service from any state but STOPPED, under lock (e.g. when it died); false when STOPPED. */
    public final Object halt(Continuation continuation) {
        StopContinuation frame;
        if (continuation instanceof StopContinuation && (((StopContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (StopContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new StopContinuation(this, continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.lock = this.lock;
                frame.label = 1;
                // The lock is taken with a null owner, and stop is then given a holder with a
                // value of true so it doesn't lock a second time.
                if (frame.lock.lock(null, frame) == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
            case 1:
                ResultKt.throwOnFailure(result);
                // For example, after a process death while STARTED, stop runs and ends at STOPPED,
                // and a second disconnect finds STOPPED and does nothing.
                if (ServiceState.INSTANCE.getUpdates().getValue() == RunState.STOPPED) {
                    frame.lock.unlock(null);
                    return Boolean.FALSE;
                }
                frame.label = 2;
                try {
                    result = stop(new BooleanHolder(true), frame);
                } catch (Throwable error) {
                    // A synchronous throw from stop means case 2 is never reached, so the lock is
                    // released here.
                    frame.lock.unlock(null);
                    throw error;
                }
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            case 2:
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Unlocking before the failure check frees the lock even when stop failed on resume.
        frame.lock.unlock(null);
        ResultKt.throwOnFailure(result);
        return result;
    }

    /** Binds to ProxyService; the binding completes with its ProxyControl once it connects. */
    public final CompletableDeferred<ProxyControl> bind() {
        CompletableDeferred<ProxyControl> control = CompletableDeferredKt.CompletableDeferred((Job) null);
        // This is stored before bindService, because onServiceConnected completes whatever
        // deferred control holds and ignores a null one.
        this.control = control;
        Application application = GlobalState.INSTANCE.getApplication();
        // BIND_AUTO_CREATE creates the service if needed. When bindService returns false, the
        // deferred fails at once and start's await throws.
        if (!application.bindService(new Intent(application, ProxyService.class), this, Context.BIND_AUTO_CREATE)) {
            control.completeExceptionally(new IllegalStateException("ProxyService can't be bound"));
        }
        return control;
    }

    public final void unbind() {
        // Repeat calls do nothing, and clearing control first makes a late onServiceConnected
        // ignore this binding.
        if (this.control == null) return;
        this.control = null;
        GlobalState.INSTANCE.getApplication().unbindService(this);
    }

    /** The bound service's ProxyControl, or null while unbound or not yet connected. */
    public final ProxyControl currentControl() {
        CompletableDeferred<ProxyControl> control = this.control;
        // getCompleted throws unless the deferred completed normally, hence these checks; a failed
        // bind reads as unbound.
        if (control == null || !control.isCompleted() || control.getCompletionExceptionOrNull() != null) return null;
        return control.getCompleted();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        CompletableDeferred<ProxyControl> control = this.control;
        if (control == null) return;
        // Only a ProxyBinder carries a control field to take, and any other binder fails the
        // pending start's await.
        if (binder instanceof ProxyBinder) {
            control.complete(((ProxyBinder) binder).control);
        } else {
            control.completeExceptionally(new IllegalStateException("ProxyService gave no ProxyBinder"));
        }
    }

    @Override
    public final void onNullBinding(ComponentName name) {
        CompletableDeferred<ProxyControl> control = this.control;
        // Android calls this when the service's onBind returned null, and failing the deferred
        // ends the pending await instead of leaving it waiting.
        if (control != null) control.completeExceptionally(new IllegalStateException("ProxyService gave no binder"));
    }

    // The service's process died: the state follows.
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // halt must wait for the lock and this callback can't suspend, so halt is launched on
        // GlobalState instead.
        BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> halt((Continuation) continuation));
    }
}
