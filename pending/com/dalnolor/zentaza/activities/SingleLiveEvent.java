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

/**
 * Each value is forwarded at most once: the wrapper that sees it first clears the flag, so other
 * observers and later re-deliveries get nothing.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void b(@Nullable T t) {
        try {
            // The flag must be raised before the value is passed on, since the wrapper below
            // forwards only while it is set.
            pending.set(true);
            super.b(t);
        }catch (Exception e){
            Utility.logError("setValue", "SingleLiveEvent", e,true);
        }
    }

    @Override
    public void a(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        try {
            if (c()) {
                Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
            }

            // Deliver each value to the observer only once
            super.a(owner, new Observer<T>() {
                @Override
                public void a(@Nullable T t) {
                    if (pending.compareAndSet(true, false)) {
                        observer.a(t);
                    }
                }
            });
        }catch (Exception e){
            Utility.logError("observe", "SingleLiveEvent", e,true);
        }
    }

}
