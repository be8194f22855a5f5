/*
 * A MutableLiveData that hands each value set through setValue to observers once. setValue raises
 * the pending flag, and each wrapped observer forwards a value only if it can clear that flag.
 * Whichever observer runs first consumes the value, and a later re-delivery of the same value,
 * such as on lifecycle restart, is dropped. Exceptions are reported through Utility instead of
 * being thrown.
 */
package com.dalnolor.zentaza.activities;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dalnolor.zentaza.Utility;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        try {
            pending.set(true);
            super.setValue(t);
        }catch (Exception e){
            Utility.reportException("setValue", "SingleLiveEvent", e,true);
        }
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        try {
            // With two observers, the one that clears the flag first gets the value and the other
            // gets nothing.
            if (hasActiveObservers()) {
                Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
            }

            // Deliver each value to the observer only once
            super.observe(owner, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T t) {
                    // compareAndSet clears the flag in the same step as the check, so only one
                    // forward happens per setValue.
                    if (pending.compareAndSet(true, false)) {
                        observer.onChanged(t);
                    }
                }
            });
        }catch (Exception e){
            Utility.reportException("observe", "SingleLiveEvent", e,true);
        }
    }

}
