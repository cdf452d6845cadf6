/*
 * Wraps a ProxyControl in a Binder as a public final field set once at construction; the binder
 * adds no methods of its own.
 */
package ipc;

import android.os.Binder;

/**
 * The binder ProxyService returns from onBind; a client in the app's process reaches the service's
 * ProxyControl through it.
 */
public final class ProxyBinder extends Binder {
    public final ProxyControl control;

    public ProxyBinder(ProxyControl control) {
        this.control = control;
    }
}
