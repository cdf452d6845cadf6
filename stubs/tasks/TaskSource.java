package tasks;

/** Stand-in for Play services' TaskCompletionSource: a task completed once, with a result or an exception. */
public final class TaskSource {
    public boolean complete;
    public Exception exception;

    /** Fails the task unless it is already complete; says whether it did. */
    public synchronized boolean trySetException(Exception e) {
        if (complete) {
            return false;
        }
        complete = true;
        exception = e;
        notifyAll();
        return true;
    }
}
