/*
 * Supplies three executors: one background thread that runs tasks one at a time in submission
 * order, a fixed pool of five threads, and one that hands tasks to the main thread. Each instance
 * starts its own threads.
 */
package app.insets;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    private final Executor singleExecutor;
    private final Executor mainExecutor;
    private final Executor poolExecutor;

    public ExecutorProvider() {
        singleExecutor = Executors.newSingleThreadExecutor();
        poolExecutor = Executors.newFixedThreadPool(5);
        mainExecutor = new MainThreadExecutor();
    }

    public Executor getSingleThreadExecutor() {
        return singleExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainExecutor;
    }

    public Executor getPoolExecutor() {
        return poolExecutor;
    }

    private class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // Posting queues the task even when called on the main thread, so the runnable never
            // runs inline.
            handler.post(runnable);
        }
    }
}
