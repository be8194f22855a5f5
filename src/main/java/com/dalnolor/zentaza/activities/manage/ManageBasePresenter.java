/*
 * Base for manage-screen presenters: it holds the binding, the view model and the root view's
 * context, and returns the given Lifecycle so subclasses can observe LiveData and receive
 * lifecycle events.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import databinding.ManageAppsBinding;

abstract class ManageBasePresenter implements LifecycleObserver, LifecycleOwner {
    ManageAppsBinding binding;
    ManageViewModel host;
    Context context;

    Lifecycle lifecycle;

    ManageBasePresenter(ManageAppsBinding binding, ManageViewModel host, Lifecycle lifecycle) {
        this.binding = binding;
        this.host = host;
        this.lifecycle = lifecycle;
        context = binding.getRoot().getContext();
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycle;
    }
}
