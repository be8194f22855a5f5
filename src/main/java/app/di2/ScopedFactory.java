package app.di2;

import gg.a_2;

/**
 * A provider type without members of its own.
 *
 * @param <T> type of the provided object
 */
public interface ScopedFactory<T> extends a_2<T> {
}
