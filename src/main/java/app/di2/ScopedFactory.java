package app.di2;

import javax.inject.Provider;

/**
 * A provider type without members of its own.
 *
 * @param <T> type of the provided object
 */
public interface ScopedFactory<T> extends Provider<T> {
}
