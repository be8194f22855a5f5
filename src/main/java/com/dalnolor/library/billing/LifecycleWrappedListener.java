package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * A Helper class for whose purposes is to wrap the original listener with a lifecycle observer, so that it is cleaned
 * when the lifecycle is destroyed
 * @param <T> The original listener
 */
abstract class LifecycleWrappedListener<T> implements LifecycleObserver {
    T listener;

    private Lifecycle lifecycle;

    /**
     * The wrapper registers itself here, so a caller gets the ON_DESTROY cleanup just by wrapping
     * a listener.
     */
    LifecycleWrappedListener(Lifecycle lifecycle, T listener){
        this.listener = listener;
        this.lifecycle= lifecycle;
        this.lifecycle.addObserver(this);
    }

    boolean hasListener(){
        return listener!=null;
    }

    /**
     * After this, hasListener() is false and every later callback is silently ignored.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.lifecycle = null;
        this.listener = null;
    }
}
