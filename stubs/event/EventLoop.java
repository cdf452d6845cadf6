package event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for engine.io's EventThread: one daemon thread that runs the client's tasks in order. */
public final class EventLoop {
    private static final Logger logger = Logger.getLogger(EventLoop.class.getName());
    private static volatile Thread thread;
    /**
     * One executor lasts for good here; engine.io's EventThread shuts its executor down once no
     * task is pending.
     */
    private static final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        thread = new Thread(r, "EventThread");
        thread.setDaemon(true);
        return thread;
    });

    private EventLoop() {}

    /** Runs the task now when called on the event thread, else queues it there. */
    public static void exec(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            nextTick(task);
        }
    }

    /** Queues the task on the event thread. */
    public static void nextTick(Runnable task) {
        service.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Task threw exception", t);
                throw t;
            }
        });
    }
}
