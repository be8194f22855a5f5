package disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * Keeps a lazily created list of children and disposes them all once. After that, additions are
 * disposed immediately and removals fail.
 */
public final class DisposableGroup implements Disposable, DisposableContainer {

    /** Holds the disposables. */
    List<Disposable> disposables;

    /** Indicates this container is disposed. */
    volatile boolean disposed;

    @Override
    public boolean deleteDisposable(Disposable d) {
        // Disposes only what was actually removed, so an item never held here is left alone.
        if (removeDisposable(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean addDisposable(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        // The unlocked check skips the lock once disposed; the recheck inside the lock is the one
        // that counts.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> set = disposables;
                    if (set == null) {
                        set = new LinkedList<Disposable>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }

        // Reached only when already disposed. The item is disposed so it does not leak.
        d.dispose();
        return false;
    }

    @Override
    public boolean removeDisposable(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> set = disposables;
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Every child is disposed even if some throw. A single error is rethrown as is; two or more
     * become a CompositeException.
     */
    void disposeAll(List<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        for (Disposable o : set) {
            try {
                o.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }

    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Flag and list are swapped under the lock, and children are disposed outside it. So
            // their dispose code never runs while this lock is held.
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

}
