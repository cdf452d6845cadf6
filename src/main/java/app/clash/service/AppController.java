package app.clash.service;

import common.GlobalState;

import coroutines.Scopes;

import engine.Engine;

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
        return Scopes.launch(GlobalState.INSTANCE, null, new QuickActionTask(2, null, 0), 3);
    }

    public final Object handleRevoke(AppIconTask task) {
        return Scopes.launch(GlobalState.INSTANCE, null, new QuickActionTask(2, null, 1), 3);
    }
}
