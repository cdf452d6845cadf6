package callbacks;

import app.task.RunnableTask;
import java.util.Timer;
import java.util.TimerTask;
import manager.ConnectionManager;
import manager.ReconnectTask;

/**
 * Stand-in for socket.io's reconnect open callback: {@code outer} is the reconnect attempt (RunnableTask kind 27).
 * Success resets the backoff and emits "reconnect"; failure emits "reconnect_error" and retries after a backoff.
 */
public final class RunnableCallback {
    public final RunnableTask outer;

    public RunnableCallback(RunnableTask outer) {
        this.outer = outer;
    }

    public void call(Exception err) {
        ConnectionManager manager = (ConnectionManager) ((ReconnectTask) outer.target).manager;
        if (err == null) {
            int attempts = manager.backoff.attempts;
            manager.backoff.attempts = 0;
            manager.emit("reconnect", attempts);
            return;
        }
        manager.emit("reconnect_error", err);
        // This gives 1000, 2000, 4000, then 8000 ms for every later attempt, with no jitter;
        // socket.io's default backoff randomizes the delay and caps it at 5000 ms.
        long delay = 1000L << Math.min(manager.backoff.attempts++, 3);
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                outer.run();
            }
        }, delay);
    }
}
