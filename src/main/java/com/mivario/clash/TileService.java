package com.mivario.clash;

import android.content.Intent;
import android.os.Build;

import coroutines.DispatcherHolder;
import coroutines.ParentJob;
import coroutines.Scopes;

import app.clash.service.DispatchTask;

import extensions.ActionExtensions;

import scope.JobScope;
import scope.MainLoader;

import common.QuickAction;

import scheduling.SchedulerDispatcher;

import context.Contexts;

public final class TileService extends android.service.quicksettings.TileService {
    public static final int ZERO = 0;

    public JobScope listenJob;

    @Override
    public final void onStartListening() {
        super.onStartListening();
        // Cancel a scope left from an earlier listen, so only one session's work runs.
        JobScope listenJob = this.listenJob;
        if (listenJob != null) Scopes.cancel(listenJob);
        ParentJob parentJob = new ParentJob();
        SchedulerDispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
        // Each session gets a fresh parent job, so cancelling this scope stops only this session's
        // work.
        JobScope scope = Scopes.create(Contexts.plus(
                parentJob,
                MainLoader.main.immediate
        ));
        Scopes.launch(scope, null, new DispatchTask(1, this), 3);
        this.listenJob = scope;
    }

    @Override
    public final void onStopListening() {
        JobScope listenJob = this.listenJob;
        if (listenJob != null) Scopes.cancel(listenJob);
        // Nulled so the next onStartListening has nothing left to cancel.
        this.listenJob = null;
        super.onStopListening();
    }

    @Override
    public final void onClick() {
        super.onClick();
        Intent intent = ActionExtensions.quickActionIntent(QuickAction.TOGGLE);
        // From API 34 startActivityAndCollapse takes a PendingIntent. The Intent overload is used
        // only below that.
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(ActionExtensions.toPendingIntent(intent));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
