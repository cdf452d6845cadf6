/*
 * Stores the application object in GlobalState.application as soon as the base context is
 * attached.
 */
package com.mivario.clash;

import android.app.Application;
import android.content.Context;

import common.GlobalState;

public final class FlClashApplication extends Application {
	@Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GlobalState.application = this;
    }
}
