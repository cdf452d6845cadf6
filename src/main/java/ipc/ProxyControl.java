/*
 * Two calls, start and stop, taking no arguments and returning nothing.
 */
package ipc;

/**
 * What a client of ProxyService calls through its binder.
 */
public interface ProxyControl {
    void start();

    void stop();
}
