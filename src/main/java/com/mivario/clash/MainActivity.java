/*
 * Shares this activity's Flutter engine with AppController through a static field while the
 * activity lives. On destroy it clears that field only if the field still holds this activity's
 * own engine.
 */
package com.mivario.clash;

import app.clash.service.AppController;

import engine.Engine;

import flutter.BaseFlutterActivity;

public final class MainActivity extends BaseFlutterActivity {
    @Override
    public final void configureFlutterEngine(Engine engine) {
        super.configureFlutterEngine(engine);
        AppController.flutterEngine = engine;
    }

    @Override
    public final void onDestroy() {
        Engine engine = delegate.engine;
        if (engine != null) {
            // The identity check leaves the field alone if it has since been set to a different
            // engine.
            if (AppController.flutterEngine == engine) {
                AppController.flutterEngine = null;
            }
        }
        super.onDestroy();
    }
}
