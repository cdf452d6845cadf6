package logging;

import concurrent.Task;
import concurrent.TaskQueue;
import concurrent.TaskRunner;

/** Stand-in for OkHttp's TaskLogger: fine-level lines about a task's runs and their durations. */
public final class TaskLog {
    private TaskLog() {}

    public static void log(Task task, TaskQueue queue, String message) {
        TaskRunner.logger.fine(queue.name + " " + String.format("%-22s", message) + ": " + task.name);
    }

    public static String formatDuration(long ns) {
        if (Math.abs(ns) < 999_500) {
            // Negative halves round up here: -1500 ns gives -1 µs, where OkHttp's gives -2 µs.
            return String.format("%6s", Math.round(ns / 1e3) + " µs");
        }
        if (Math.abs(ns) < 999_500_000) {
            return String.format("%6s", Math.round(ns / 1e6) + " ms");
        }
        return String.format("%6s", Math.round(ns / 1e9) + " s ");
    }
}
