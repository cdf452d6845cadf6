package threads;

import java.util.concurrent.ThreadFactory;

/** Stand-in for a library's worker thread factory: every thread it makes carries the factory's name. */
public final class WorkerThreadFactory implements ThreadFactory {
    private final String name;

    public WorkerThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
