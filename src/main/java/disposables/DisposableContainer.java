package disposables;

import io.reactivex.disposables.Disposable;

/**
 * Remove and delete differ only in whether the item gets disposed. Add is the one call that
 * disposes the item when it fails.
 */
public interface DisposableContainer {

    /**
     * Adds an {@link Disposable} to this container or disposes it if the
     * container has been disposed.
     * @param d the disposable to add, not null
     * @return true if successful, false if this container has been disposed
     */
    boolean addDisposable(Disposable d);

    /**
     * Removes (but does not dispose) the given {@link Disposable} if it is
     * contained by this container.
     * @param d the disposable to remove, not null
     * @return true if the operation was successful
     */
    boolean removeDisposable(Disposable d);

    /**
     * Removes the given {@link Disposable} from the container and disposes
     * it as well if the operation was successful.
     * @param d the disposable to delete, not null
     * @return true if the operation was successful
     */
    boolean deleteDisposable(Disposable d);
}
