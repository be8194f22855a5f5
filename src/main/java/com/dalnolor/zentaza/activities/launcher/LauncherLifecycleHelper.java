/*
 * Base for launcher helpers that hold a data binding, the shared view model and a lifecycle, and
 * act as a LifecycleOwner so subclasses can observe LiveData against that lifecycle. Each
 * constructor fills exactly one of the four binding fields and leaves the other three null. A
 * subclass can therefore only use the binding its constructor received, and context always comes
 * from that binding's root view.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dalnolor.zentaza.databinding.LauncherBinding;
import databinding.LauncherAppsBinding;
import databinding.LauncherFragmentBinding;
import databinding.LauncherVideoBinding;

public class LauncherLifecycleHelper implements LifecycleObserver, LifecycleOwner {
    LauncherBinding launcherBinding;
    LauncherFragmentBinding fragmentBinding;
    LauncherAppsBinding appsBinding;
    LauncherVideoBinding videoBinding;
    Context context;
    LauncherViewModel viewModel;
    Lifecycle lifecycle;

    LauncherLifecycleHelper(LauncherBinding source, LauncherViewModel vModel, Lifecycle lifecycle){
        this.launcherBinding = source;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = source.getRoot().getContext();
    }

    /**
     * Returns the lifecycle passed in, so LiveData observed with this helper as owner is activated
     * and removed by that lifecycle.
     */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    LauncherLifecycleHelper(LauncherFragmentBinding binding, LauncherViewModel vModel, Lifecycle lifecycle){
        this.fragmentBinding = binding;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }

    LauncherLifecycleHelper(LauncherAppsBinding binding, LauncherViewModel vModel, Lifecycle lifecycle){
        this.appsBinding = binding;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }

    LauncherLifecycleHelper(LauncherVideoBinding binding, LauncherViewModel vModel, Lifecycle lifecycle){
        this.videoBinding = binding;
        this.viewModel = vModel;
        this.lifecycle = lifecycle;
        this.context = binding.getRoot().getContext();
    }
}
