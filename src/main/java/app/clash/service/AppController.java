/*
 * Holds the app-wide controller that turns start and revoke requests into QuickActionTask
 * coroutines. They are launched on the GlobalState scope, so they outlive the caller.
 */
package app.clash.service;

import common.GlobalState;

import engine.Engine;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The app's hold on its Flutter engine, and the service starts and stops that system events ask for
 * (run as the quick actions are, on GlobalState).
 */
public final class AppController {
    public static final AppController INSTANCE = new AppController();

    // Set by MainActivity once its engine is configured; cleared when that activity is destroyed.
    public static Engine flutterEngine;

    private AppController() {}

    public final Object handleStartRequest(AppIconTask task) {
        // Returns the launched Job. Kind 0 starts the service only if it settles as STOPPED.
        return BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuickActionTask(2, null, 0));
    }

    public final Object handleRevoke(AppIconTask task) {
        // Kind 1 waits for a settled state, then stops the service if it is STARTED.
        return BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuickActionTask(2, null, 1));
    }
}
