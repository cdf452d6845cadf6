/*
 * Runs one of twenty-eight numbered actions, or a default one, on an untyped target, choosing the
 * action by the kind fixed at construction. Each call to run() switches on kind and casts target
 * to the type that branch expects, so a kind paired with the wrong target type fails with a
 * ClassCastException. The actions cover socket and transport events, list auto-scrolling,
 * wake-lock timeouts, media cleanup, menu rebuilding and a task-runner loop. Some branches reuse
 * this instance: case 2 reposts it each animation frame, case 8 wraps it in a kind-7 task, case 26
 * hands it to an executor after a failure, and case 27 passes it into a callback.
 */
package app.task;

import actionbar.ToolbarActionHandler;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView$SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ClampedScroller;
import androidx.core.widget.ListViewAutoScrollHelper;

import api.ApiCall;
import api.ApiTask;
import api.ClientConnection;
import api.ConnectionClient;
import api.TextRefresher;

import cache.ResourceReference;

import callbacks.RunnableCallback;

import client.ApiClient;

import com.bumptech.glide.RequestManager;
import com.google.android.material.textfield.TextInputLayout;

import common.ResourceHolder;

import concurrent.Task;
import concurrent.TaskQueue;
import concurrent.TaskRunner;

import config.CrispConfig;

import drm.Session;

import dropdown.DropDownList;

import event.EventLoop;

import extractor.Extractor;

import im.crisp.client.internal.z.PagerView;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.logging.Level;

import listener.SignOutCallbacks;

import logging.TaskLog;

import manager.ConnectionManager;
import manager.ReconnectTask;

import media.MediaPeriod;
import media.SampleQueue;

import menu.MenuBuilder;

import power.WakeLockWrapper;

import protocol.Packet;

import result.ConnectionResult;

import state.StateHolder;

import support.ValueHolder;

import tasks.CompletionCallback;
import tasks.CompletionListener;
import tasks.TaskSource;

import transport.PollingTransport;
import transport.WebSocketTransport;

/**
 * Runnable that performs one of several actions on its target, selected by {@code kind}.
 */
public final class RunnableTask implements Runnable {
    /**
     * Selects the branch run() takes; values 0 to 27 have their own cases, and any other value
     * falls to the default, which resets a StateHolder.
     */
    public final int kind;

    /**
     * Object the action works on; its required type depends on kind, and for kind 7 it must be
     * another RunnableTask whose own target is a WebSocketTransport.
     */
    public final Object target;

    /**
     * Fixes kind at 24 and stores the config as the target.
     */
    public RunnableTask(ApiCall outer, CrispConfig crispConfig) {
        this.kind = 24;
        this.target = crispConfig;
    }

    /**
     * Stores the pair as given, without checking that target suits kind.
     */
    public RunnableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Loop counter, used only by the sample-queue loop of case 12.
        int index = 0;
        switch (this.kind) {
            case 0:
                EngineSocket socket = ((PingTimeoutTask) this.target).socket;
                // Closes the socket with the reason "ping timeout" unless its readyState is
                // already 4.
                if (4 != socket.readyState) {
                    socket.onClose("ping timeout", null);
                    return;
                }
                return;
            case 1:
                UpgradeProbe probe = (UpgradeProbe) ((DelegateTask) this.target).delegate;
                // Goes ahead only when the probe has not failed and the socket's readyState is not
                // 4.
                if (!probe.failed[0] && 4 != probe.socket.readyState) {
                    EngineSocket.logger.fine("changing transport and sending upgrade packet");
                    // The probe's cleanup runs before the socket switches transports, and the
                    // upgrade packet goes out through the event loop on the new transport before
                    // "upgrade" is emitted.
                    probe.cleanup[0].run();
                    EngineSocket.setTransport(probe.socket, probe.transport[0]);
                    Packet[] packets = {new Packet(null, "upgrade")};
                    Transport transport = probe.transport[0];
                    transport.getClass();
                    EventLoop.exec(new TransportRunnable(3, transport, packets));
                    probe.socket.emit("upgrade", probe.transport[0]);
                    // Clears the probe's transport slot once the socket owns the transport, then
                    // ends the upgrading phase and flushes.
                    probe.transport[0] = null;
                    probe.socket.upgrading = false;
                    probe.socket.flush();
                    return;
                }
                return;
            case 2:
                ListViewAutoScrollHelper scrollHelper = (ListViewAutoScrollHelper) this.target;
                DropDownList list = scrollHelper.target;
                ClampedScroller scroller = scrollHelper.scroller;
                if (scrollHelper.animating) {
                    // Restarts the ramp: stopTime -1 marks "not stopped", and deltaTime is seeded
                    // with startTime so the first frame's elapsed time is measured from the start.
                    if (scrollHelper.needsReset) {
                        scrollHelper.needsReset = false;
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.deltaTime = scroller.startTime;
                        scroller.stopValue = 0.5f;
                    }
                    // Stops once the ramp-down after a stop has fully elapsed or scrolling is no
                    // longer wanted; with stopTime 1000 and effectiveRampDown 500, frames after
                    // time 1500 end the animation.
                    if ((scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.effectiveRampDown) || !scrollHelper.shouldAnimate()) {
                        scrollHelper.animating = false;
                        return;
                    }
                    if (scrollHelper.needsCancel) {
                        scrollHelper.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // ACTION_CANCEL is sent once while needsCancel is set so the list drops
                        // its current touch before being scrolled.
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        list.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    if (scroller.deltaTime != 0) {
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.getValueAt(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - scroller.deltaTime;
                        scroller.deltaTime = currentAnimationTimeMillis;
                        // The speed factor is 4v - 4v², times elapsed ms and the velocity d, truncated to int;
                        // v = 0.5 gives 1.0, so 16 ms with d = 2 scrolls 32, while v = 0.25 gives
                        // 0.75.
                        int delta = (int) (elapsed * ((value * 4.0f) + ((-4.0f) * value * value)) * scroller.targetVelocityY);
                        scrollHelper.targetList.scrollListBy(delta);
                        // Reposts this runnable for the next animation frame; the loop ends only
                        // when the check above clears animating.
                        list.postOnAnimation(this);
                        return;
                    }
                    // Reached only when deltaTime is 0, which the frame math needs as its last timestamp.
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                return;
            case 3:
                PagerView pager = (PagerView) this.target;
                // Resets the pager's scroll state to 0 before repopulating its pages.
                pager.setScrollState(0);
                pager.populate();
                return;
            case 4:
                PollingTransport pollingTransport = (PollingTransport) this.target;
                // Marks the polling transport writable before emitting "drain", so listeners that
                // react to drain find it ready to write.
                pollingTransport.writable = true;
                pollingTransport.emit("drain");
                return;
            case 5:
                ((RunnableTask) ((DelegateTask) this.target).delegate).run();
                return;
            case 6:
                WebSocketTransport closedTransport = (WebSocketTransport) ((ValueHolder) this.target).value;
                // Sets readyState 3 before emitting "close", so close listeners see the new state.
                closedTransport.readyState = 3;
                closedTransport.emit("close");
                return;
            case 7:
                // The target here is the kind-8 task created below, whose own target is the
                // transport.
                WebSocketTransport drainedTransport = (WebSocketTransport) ((RunnableTask) this.target).target;
                drainedTransport.writable = true;
                drainedTransport.emit("drain");
                return;
            case 8:
                // Defers to the next event-loop tick a kind-7 task wrapping this one, so "drain"
                // is emitted later rather than inside the current call.
                EventLoop.nextTick(new RunnableTask(7, this));
                return;
            case 9:
                RequestManager requestManager = (RequestManager) this.target;
                // Registers the request manager as a listener on its own lifecycle.
                requestManager.lifecycle.addListener(requestManager);
                return;
            case 10:
                WakeLockWrapper wakeLock = (WakeLockWrapper) this.target;
                synchronized (wakeLock.lock) {
                    // Under the wake lock's lock, acts only if it is still held when the timeout
                    // fires; if force-releasing leaves it held, count is set to 1 so a single
                    // release() drops it.
                    if (wakeLock.isHeld()) {
                        Log.e("WakeLock", String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLock.forceRelease();
                        if (wakeLock.isHeld()) {
                            wakeLock.count = 1;
                            wakeLock.release();
                        }
                    }
                }
                return;
            case 11:
                // Completes the callback while holding the listener's lock, so it cannot
                // interleave with other code synchronized on that lock.
                synchronized (((CompletionListener) this.target).lock) {
                    ((CompletionCallback) ((CompletionListener) this.target).callback).onComplete();
                }
                return;
            case 12:
                MediaPeriod mediaPeriod = (MediaPeriod) this.target;
                SampleQueue[] sampleQueues = mediaPeriod.sampleQueues;
                int length = sampleQueues.length;
                // Resets every sample queue, and for each one holding a DRM session, releases it
                // with the queue's dispatcher and clears both session and format.
                while (index < length) {
                    SampleQueue sampleQueue = sampleQueues[index];
                    sampleQueue.reset(true);
                    Session session = sampleQueue.session;
                    if (session != null) {
                        session.release(sampleQueue.eventDispatcher);
                        sampleQueue.session = null;
                        sampleQueue.format = null;
                    }
                    index++;
                }
                // The extractor is released once and its slot cleared; the holder's state is
                // cleared even when no extractor was set.
                ResourceHolder extractorHolder = mediaPeriod.extractorHolder;
                Extractor extractor = (Extractor) extractorHolder.resource;
                if (extractor != null) {
                    extractor.release();
                    extractorHolder.resource = null;
                }
                extractorHolder.state = null;
                return;
            case 13:
                TextView textView = (TextView) this.target;
                // Reassigns the view its current text, so setText processing runs again on the
                // same content.
                textView.setText(textView.getText());
                return;
            case 14:
                // Clicks the end icon, then jumps its drawables to their current state so the
                // click's state change shows without a transition.
                View view = ((TextInputLayout) this.target).endLayout.endIconView;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            case 15:
                ToolbarActionHandler actionBar = (ToolbarActionHandler) this.target;
                Window.Callback callback = actionBar.windowCallback;
                Menu menu = actionBar.getMenu();
                // Only a MenuBuilder can suspend updates, so other Menu types are rebuilt without
                // suspending.
                MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                if (menuBuilder != null) {
                    menuBuilder.suspendUpdates();
                }
                try {
                    menu.clear();
                    // If either the create or the prepare callback returns false, the menu is
                    // cleared again so no partly built items remain; the finally block resumes
                    // updates on every path, exceptions included.
                    if (!callback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) || !callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.resumeUpdates();
                    }
                }
            case 16:
                // Fails the pending source with an IOException "TIMEOUT", and logs "No response"
                // only when trySetException returns true.
                if (((TaskSource) this.target).trySetException(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 17:
                DropDownList dropDownList = (DropDownList) this.target;
                // Drops the stored hover runnable, then recomputes the list's drawable state.
                dropDownList.hoverRunnable = null;
                dropDownList.drawableStateChanged();
                return;
            case 18:
                SearchView$SearchAutoComplete searchAutoComplete = (SearchView$SearchAutoComplete) this.target;
                // The keyboard is shown only while a show request is pending, which is cleared so it is
                // shown once.
                if (searchAutoComplete.hasPendingShowSoftInputRequest) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.hasPendingShowSoftInputRequest = false;
                    return;
                }
                return;
            case 19:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 20:
                // The holder's resource is the ReferenceQueue; each remove() blocks until a
                // reference is enqueued, and that reference is passed to cleanUp.
                ResourceHolder activeResources = (ResourceHolder) this.target;
                // Drains the reference queue, blocking until each reference is enqueued, until the
                // thread is interrupted
                while (true) {
                    try {
                        activeResources.cleanUp((ResourceReference) ((ReferenceQueue) activeResources.resource).remove());
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag before leaving, so callers further up still
                        // see the interruption.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            case 21:
                ((ClientConnection) this.target).process();
                return;
            case 22:
                ApiClient client = ((ClientConnection) ((SignOutCallbacks) this.target).owner).client;
                // Disconnects the client with a message naming its class.
                client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 23:
                ((ConnectionClient) this.target).listener.report(new ConnectionResult(4));
                return;
            case 24:
                throw null;
            case 25:
                // Same text reassignment as case 13, reaching the TextView through a
                // TextRefresher.
                TextView refreshedText = (TextView) ((TextRefresher) this.target).view;
                refreshedText.setText(refreshedText.getText());
                return;
            case 26:
                while (true) {
                    // Each pass takes the next task under the runner's monitor and ends the loop
                    // when none is left, so this thread keeps running tasks until the runner is
                    // empty.
                    TaskRunner runner = (TaskRunner) this.target;
                    Task task;
                    synchronized (runner) {
                        task = runner.nextTask();
                    }
                    if (task == null) {
                        return;
                    }
                    TaskQueue queue = task.queue;
                    boolean loggable = TaskRunner.logger.isLoggable(Level.FINE);
                    long startNanos;
                    // Timing is measured only when FINE logging is on; otherwise startNanos stays
                    // -1 and is never read.
                    if (loggable) {
                        startNanos = System.nanoTime();
                        TaskLog.log(task, queue, "starting");
                    } else {
                        startNanos = -1L;
                    }
                    try {
                        TaskRunner.runTask(runner, task);
                    } catch (Throwable e) {
                        // The loop is handed to the executor before the rethrow, so the remaining
                        // tasks still run on another thread while the failure propagates; the
                        // finally block logs the failed run's duration either way.
                        try {
                            // Hand the loop to a fresh thread before rethrowing
                            runner.backend.executor.execute(this);
                            throw e;
                        } finally {
                            if (loggable) {
                                TaskLog.log(task, queue, "failed a run in ".concat(TaskLog.formatDuration(System.nanoTime() - startNanos)));
                            }
                        }
                    }
                    if (loggable) {
                        // Logs how long a successful run took, using the same start time as the
                        // "starting" entry.
                        TaskLog.log(task, queue, "finished run in ".concat(TaskLog.formatDuration(System.nanoTime() - startNanos)));
                    }
                }
            case 27:
                ConnectionManager manager = (ConnectionManager) ((ReconnectTask) this.target).manager;
                // skipReconnect is checked before and again after emitting "reconnect_attempt"
                // with the backoff's attempt count, so a change made during the emit cancels the
                // attempt.
                if (!manager.skipReconnect) {
                    ConnectionManager.logger.fine("attempting reconnect");
                    manager.emit("reconnect_attempt", manager.backoff.attempts);
                    if (!manager.skipReconnect) {
                        // Schedules a kind-8 ApiTask on the event loop for the manager, with a
                        // callback wrapping this task.
                        EventLoop.exec(new ApiTask(8, manager, new RunnableCallback(this)));
                        return;
                    }
                    return;
                }
                return;
            default:
                ((StateHolder) this.target).setState(0);
                return;
        }
    }
}
