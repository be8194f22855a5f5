package testutil;

import com.dalnolor.zentaza.tasks.data.TaskDatabase;
import java.lang.reflect.Field;

/**
 * TaskDatabase keeps its instance in a static field, which outlives Robolectric's fresh Application of each
 * test. Tests of the task screens start from an empty database of their own Application.
 */
public final class TaskDatabases {
    private TaskDatabases() {}

    public static void reset() {
        try {
            Field f = TaskDatabase.class.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
