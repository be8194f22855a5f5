package testutil;

import androidx.lifecycle.ViewModelProvider;
import java.lang.reflect.Field;

/**
 * AndroidViewModelFactory keeps one instance, with the Application it was first made with, for the whole JVM, while
 * Robolectric gives each test a fresh Application. Tests whose screens make AndroidViewModels start from a new one.
 */
public final class ViewModelFactories {
    private ViewModelFactories() {}

    public static void reset() {
        try {
            Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
