/*
 * Runs a Task's run method on a background thread: each call builds its own cached thread pool
 * from Executors and submits one Runnable that delegates to the task.
 */
package d.b.a.c.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class BackgroundExecutor {

    public static void execute(final Task task) {
        Executor executor = Executors.newCachedThreadPool();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public static abstract class Task {
        public abstract void run();
    }
}
