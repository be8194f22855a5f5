package app.di2;

import javax.inject.Provider;

/**
 * A provider that invokes its delegate only once and keeps the returned instance.
 * The first call is guarded by double-checked locking, so it is safe to use from
 * several threads.
 *
 * @param <T> type of the object to be instantiated
 */
public final class ScopedProvider<T> implements Provider<T> {

    /**
     * The sentinel, not null, marks "not yet computed", so a null result from the delegate is
     * cached like any other value.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider<T> delegate;
    private volatile Object value = UNINITIALIZED;

    /**
     * Use {@link #of(Provider)} to construct.
     */
    private ScopedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Factory method to construct a {@link ScopedProvider} of a provider.
     * Note that passing a {@code ScopedProvider} to this method is a no-op.
     */
    @SuppressWarnings("TypeParameterUnusedInFormals")
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Preconditions.requireInstance(delegate);
        // Wrapping a ScopedProvider again would only add a second lock and cache, so it is
        // returned as is through an unchecked cast.
        return delegate instanceof ScopedProvider
                ? (Provider<T>) delegate
                : new ScopedProvider<T>(delegate);
    }

    /**
     * current is already set only when delegate.get() re-entered this provider on the same thread
     * (the monitor is reentrant). The outer call must then yield the same instance, or it fails.
     */
    private static Object resolve(Object current, Object result) {
        if (current == UNINITIALIZED) {
            // object value initialized from provider as expected
            return result;
        } else if (current == result) {
            // if the current and the result from the provider values are equal we will return it
            return result;
        } else {
            // if the current object value is different from the one the provider returned, then it throws error
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + current + " & " + result + ". "
                    + "This is likely due to a circular dependency.");
        }
    }

    /**
     * Returns the cached instance, creating it through the delegate on first use.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // One volatile read on the fast path; after initialization no lock is taken.
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock, because another thread may have stored the value between
                // the first check and entering the monitor.
                result = value;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    value = resolve(value, result);
                    // the delegate is no longer needed once the value is cached
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
