package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dalnolor.zentaza.databinding.LauncherBinding;
import databinding.LauncherAppsBinding;
import databinding.LauncherFragmentBinding;
import databinding.LauncherVideoBinding;

/**
 * Base for launcher components. Only the binding field matching the constructor used is non-null;
 * the others stay null. The helper exposes the given lifecycle as its own LifecycleOwner, so
 * subclasses can observe LiveData scoped to it.
 */
public class LauncherLifecycleHelper implements LifecycleObserver, LifecycleOwner {
    LauncherBinding appSource;
    LauncherFragmentBinding bindingB;
    LauncherAppsBinding bindingC;
    LauncherVideoBinding bindingD;
    Context context;
    LauncherViewModel viewModel;
    Lifecycle lifecycle;

    LauncherLifecycleHelper(LauncherBinding source, LauncherViewModel vModel, Lifecycle lifecycle){
        this.appSource = source;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        // The context is taken from the binding root view, so the binding must already be
        // inflated.
        this.context = source.getRoot().getContext();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    LauncherLifecycleHelper(LauncherFragmentBinding binding, LauncherViewModel vModel, Lifecycle lifecycle){
        this.bindingB = binding;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }

    LauncherLifecycleHelper(LauncherAppsBinding binding, LauncherViewModel vModel, Lifecycle lifecycle){
        this.bindingC = binding;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }

    LauncherLifecycleHelper(LauncherVideoBinding binding, LauncherViewModel vModel, Lifecycle lifecycle){
        this.bindingD = binding;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }
}
