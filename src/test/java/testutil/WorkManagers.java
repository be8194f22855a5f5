package testutil;

import android.content.Context;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * WorkManager keeps its instance in static fields, which outlive Robolectric's fresh Application of each test.
 * Tests that run workers start from a WorkManager of their own Application.
 */
public final class WorkManagers {
    private WorkManagers() {}

    public static void initialize(Context context, Executor executor) {
        initialize(context, new Configuration.Builder().setExecutor(executor).build());
    }

    /** As above, with WorkManager's clock moved on by the looper's idleFor, so that delayed work comes due. */
    public static void initializeWithLooperClock(Context context, Executor executor) {
        final long start = android.os.SystemClock.uptimeMillis();
        initialize(context, new Configuration.Builder().setExecutor(executor)
                .setClock(() -> System.currentTimeMillis() + android.os.SystemClock.uptimeMillis() - start).build());
    }

    public static void initialize(Context context, Configuration configuration) {
        try {
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                Field f = WorkManagerImpl.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WorkManager.initialize(context, configuration);
    }
}
