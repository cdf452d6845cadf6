package concurrent;

/** Stand-in for OkHttp's concurrent Task: named work run by a TaskRunner for its queue. */
public abstract class Task {
    public final String name;
    public TaskQueue queue;

    protected Task(String name) {
        this.name = name;
    }

    /** Runs the task once; returns the delay in nanoseconds before it runs again, or -1. */
    public abstract long runOnce();
}
