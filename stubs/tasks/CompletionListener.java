package tasks;

/** Stand-in for Play services' OnCompleteCompletionListener: a callback run under its lock. */
public final class CompletionListener {
    public final Object lock = new Object();
    public Object callback;

    public CompletionListener(Object callback) {
        this.callback = callback;
    }
}
