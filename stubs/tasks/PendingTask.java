package tasks;

/** Stand-in for an asynchronous task handed to its completion listener. */
public interface PendingTask {
}
