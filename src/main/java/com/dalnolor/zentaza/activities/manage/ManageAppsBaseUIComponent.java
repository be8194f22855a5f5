/*
 * Base for the manage-screen components. It shares the binding, the controller, and a context
 * taken from the root view. It acts as LifecycleOwner by returning the lifecycle it was given, so
 * LiveData observers registered with it follow that lifecycle.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import databinding.ManageAppsBinding;

abstract class ManageAppsBaseUIComponent implements LifecycleOwner, LifecycleObserver {
    ManageAppsBinding binding;
    ManageViewModel controller;
    Context context;
    Lifecycle lifecycle;

    ManageAppsBaseUIComponent(ManageAppsBinding binding, ManageViewModel controller, Lifecycle lifecycle) {
        this.binding = binding;
        this.controller = controller;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
