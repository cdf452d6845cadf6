package com.mivario.clash.core;

/**
 * Stand-in for the native proxy core, which can't be had here: it keeps the state the app drives, for tests to read.
 */
public final class Core {
    public static final Core INSTANCE = new Core();

    public volatile boolean isSuspended;
    public volatile int gcCount;
    public volatile boolean running;
    public volatile TunInterface tun;

    private Core() {}

    public void forceGC() {
        gcCount++;
    }

    public void suspended(boolean suspended) {
        isSuspended = suspended;
    }

    /** Starts the core with the callbacks it calls back into; one core runs at a time. */
    public synchronized void start(TunInterface tun) {
        if (running) throw new IllegalStateException("core is already running");
        this.tun = tun;
        running = true;
    }

    public synchronized void stop() {
        running = false;
        tun = null;
    }
}
