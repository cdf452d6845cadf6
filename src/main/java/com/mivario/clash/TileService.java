/*
 * Backs a Quick Settings tile. Each time the tile starts listening, it builds a fresh coroutine
 * scope on the immediate main dispatcher and runs a DispatchTask in it. That scope is cancelled
 * when listening stops or starts again, so the field holds at most one live scope. A tap sends the
 * TOGGLE quick-action intent through startActivityAndCollapse.
 */
package com.mivario.clash;

import android.content.Intent;
import android.os.Build;

import app.clash.service.DispatchTask;

import extensions.ActionExtensions;

import common.QuickAction;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public final class TileService extends android.service.quicksettings.TileService {
    /**
     * This is the scope of the current listening cycle. It is null before the first cycle and
     * after listening stops.
     */
    public CoroutineScope listenJob;

    @Override
    public final void onStartListening() {
        super.onStartListening();
        CoroutineScope listenJob = this.listenJob;
        // Any scope left from an earlier cycle is cancelled before it is replaced, so its task is
        // not left running unreferenced.
        if (listenJob != null) CoroutineScopeKt.cancel(listenJob, null);
        // Each cycle gets a new parent Job, because launching into an already cancelled job would
        // cancel the new task at once.
        CompletableJob parentJob = JobKt.Job(null);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(parentJob.plus(
                Dispatchers.getMain().getImmediate()
        ));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new DispatchTask(1, this));
        this.listenJob = scope;
    }

    @Override
    public final void onStopListening() {
        CoroutineScope listenJob = this.listenJob;
        if (listenJob != null) CoroutineScopeKt.cancel(listenJob, null);
        this.listenJob = null;
        super.onStopListening();
    }

    @Override
    public final void onClick() {
        super.onClick();
        Intent intent = ActionExtensions.quickActionIntent(QuickAction.TOGGLE);
        // The PendingIntent overload exists only from API 34, so older releases pass the Intent
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(ActionExtensions.toPendingIntent(intent));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
