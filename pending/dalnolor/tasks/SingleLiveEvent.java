package dalnolor.tasks;

import android.util.Log;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.r_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Observable value that hands each value set through {@link #p(Object)} to its observer only once.
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public class SingleLiveEvent<T> extends e0_2<T> {

    /**
     * Raised by p and cleared by the first delivery. compareAndSet lets only one delivery win,
     * even with concurrent callbacks.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void j(r_2 owner,
                     final f0_2<? super T> observer) {

        if (h()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Wrap the observer so each value is delivered only once
        super.j(owner, new f0_2<T>() {
            @Override
            public void d(T t) {
                // A later call without a new p finds the flag false and is dropped.
                if (pending.compareAndSet(true, false)) {
                    observer.d(t);
                }
            }
        });
    }

    @Override
    public void p(T t) {
        // The flag is raised before handing the value on, so the wrapped observer sees it set.
        pending.set(true);
        super.p(t);
    }
}
