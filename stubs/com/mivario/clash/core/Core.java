package com.mivario.clash.core;

/**
 * Stand-in for the native proxy core, which can't be had here: it keeps the state the app drives, for tests to read.
 */
public final class Core {
    public static final Core INSTANCE = new Core();

    public volatile boolean isSuspended;
    public volatile int gcCount;

    private Core() {}

    public void forceGC() {
        gcCount++;
    }

    public void suspended(boolean suspended) {
        isSuspended = suspended;
    }
}
