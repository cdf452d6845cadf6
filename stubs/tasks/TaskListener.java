package tasks;

/** Stand-in for a task's completion listener. */
public interface TaskListener {
    void onComplete(PendingTask task);
}
