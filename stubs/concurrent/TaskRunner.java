package concurrent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/** Stand-in for OkHttp's TaskRunner: tasks ready to run and a thread pool backend that runs them. */
public final class TaskRunner {
    public static final Logger logger = Logger.getLogger(TaskRunner.class.getName());

    public static final class Backend {
        public final Executor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(), r -> {
                    Thread thread = new Thread(r, "TaskRunner");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    public final Backend backend = new Backend();
    final ArrayDeque<Task> readyTasks = new ArrayDeque<>();

    /** The next ready task, or null; callers hold this runner's lock. */
    public Task nextTask() {
        return readyTasks.poll();
    }

    /**
     * Runs the task on the current thread, named after the task while it runs; a task that asks to run again is
     * ready again.
     */
    public static void runTask(TaskRunner runner, Task task) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(task.name);
        try {
            // OkHttp waits the returned delay before running the task again; here any result other
            // than -1 makes it ready at once.
            if (task.runOnce() != -1) {
                synchronized (runner) {
                    runner.readyTasks.add(task);
                }
            }
        } finally {
            thread.setName(oldName);
        }
    }
}
