/*
 * Runs storage work on an injected executor, or on b0_2.a().b() when none is given. If useDefault
 * is set and no executor is passed, the field stays null and execute hands each runnable to
 * b0_2.a().d instead.
 */
package app.storage;

import app.di2.Preconditions;
import com.google.firebase.storage.b0_2;

import java.util.concurrent.Executor;

public class StorageExecutor {
    private final Executor executor;
    static boolean useDefault;

    public StorageExecutor(Executor executor) {
        if (executor == null) {
            if (!useDefault) {
                this.executor = b0_2.a().b();
            } else {
                this.executor = null;
            }
        } else {
            this.executor = executor;
        }
    }

    public void execute(Runnable runnable) {
        Preconditions.requireInstance(runnable);
        if (this.executor != null) {
            this.executor.execute(runnable);
        } else {
            b0_2.a().d(runnable);
        }
    }

}
