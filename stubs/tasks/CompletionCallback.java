package tasks;

/** Stand-in for Play services' OnCompleteListener as run by a completion listener. */
public interface CompletionCallback {
    void onComplete();
}
