package concurrent;

/** Stand-in for OkHttp's TaskQueue: a named queue whose tasks its runner runs. */
public final class TaskQueue {
    public final TaskRunner runner;
    public final String name;

    public TaskQueue(TaskRunner runner, String name) {
        this.runner = runner;
        this.name = name;
    }

    public void schedule(Task task) {
        synchronized (runner) {
            task.queue = this;
            // OkHttp's schedule takes a delay and refuses tasks once the queue is shut down; here
            // every task is ready at once.
            runner.readyTasks.add(task);
        }
    }
}
