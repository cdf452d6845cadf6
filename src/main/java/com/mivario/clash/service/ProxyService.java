/*
 * Bound service whose binder lets clients start and stop a proxy through ProxyControl, delegating
 * to a ServiceController built around this service. If start fails, stop runs and the original
 * exception is rethrown. stop always ends with stopSelf, even when the controller throws.
 * Destruction also calls the controller's stop, and low memory triggers a forced GC in Core.
 */
package com.mivario.clash.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivario.clash.core.Core;

import controller.ServiceController;

import ipc.ProxyControl;
import ipc.ProxyBinder;

public final class ProxyService extends Service implements ProxyControl {
    public final ServiceController controller = new ServiceController(this);
    public final ProxyBinder binder = new ProxyBinder(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onLowMemory() {
        Core.INSTANCE.forceGC();
        super.onLowMemory();
    }

    @Override
    public final void onDestroy() {
        try {
            this.controller.stop();
        } finally {
            super.onDestroy();
        }
    }


    @Override
    public final void start() {
        try {
            this.controller.start();
        } catch (Exception e) {
            // Stopping first tears down whatever the controller had started and stops the service.
            // The caller still receives the start failure.
            this.stop();
            throw e;
        }
    }

    @Override
    public final void stop() {
        try {
            this.controller.stop();
        } finally {
            this.stopSelf();
        }
    }
}
