/*
 * Handles broadcasts asynchronously. Each intent with a non-null action calls goAsync so the
 * broadcast can complete later. A BroadcastTimeout is posted on the main looper, and an
 * AppIconTask runs in the GlobalState coroutine scope. The timeout and the task receive the same
 * AtomicBoolean flag and the same PendingResult. handleSystemEvent is the static routing step that
 * maps the VPN start-request and VPN-revoked action names onto AppController calls.
 */
package com.mivario.clash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.BroadcastTimeout;

import java.util.concurrent.atomic.AtomicBoolean;

import app.clash.service.AppIconTask;
import app.clash.service.AppController;

import common.BroadcastAction;
import common.GlobalState;

import extensions.ActionExtensions;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped before goAsync, so no pending result is opened for
        // them.
        if (intent == null) return;
        final String action = intent.getAction();
        if (action == null) return;
        
        final PendingResult result = goAsync();
        final AtomicBoolean isFinished = new AtomicBoolean(false);
        
        final BroadcastTimeout timeoutRunnable = new BroadcastTimeout(isFinished, action, result, 5);
        // The timeout is scheduled 9000 ms out, independently of the coroutine, so it still runs
        // even if the task never completes.
        mainHandler.postDelayed(timeoutRunnable, 9000L);

        BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new AppIconTask(this, action, timeoutRunnable, isFinished, result));
    }

    /**
     * This is one main-looper handler shared by every receiver instance for posting timeouts.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a broadcast action to a controller call. Unrecognized actions return Unit and do
     * nothing else.
     */
    public static final Object handleSystemEvent(ServiceBroadcastReceiver receiver, String action, AppIconTask task) {
        // The action is dereferenced directly, so callers must pass a non-null action, as
        // onReceive ensures.
        if (action.equals(ActionExtensions.broadcastActionName(BroadcastAction.VPN_START_REQUESTED))) {
            Log.d("BAT", "System requested VPN service start");
            return AppController.INSTANCE.handleStartRequest(task);
        } else if (action.equals(ActionExtensions.broadcastActionName(BroadcastAction.VPN_REVOKED))) {
            Log.d("BAT", "VPN permission revoked");
            return AppController.INSTANCE.handleRevoke(task);
        } else {
            return Unit.INSTANCE;
        }
    }
}
