/*
 * Shared base for the launcher presenters: each one is built around exactly one of four binding
 * types, and the constructor used decides which host field is set, leaving the other three null.
 * Every constructor stores the view model and the lifecycle it is given, and takes the context
 * from the binding's root view. As a LifecycleOwner it returns that stored lifecycle, so a
 * subclass can pass itself as the owner when observing LiveData, while being added as an observer
 * to a possibly different lifecycle.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import databinding.LauncherAppsBinding;
import com.dalnolor.zentaza.databinding.LauncherBinding;
import databinding.LauncherVideoBinding;
import databinding.LauncherVideoLayout;

public class BaseLauncherPresenter implements LifecycleOwner, LifecycleObserver {
     /**
      * Only the host that matches the constructor is non-null, so subclasses must read the field
      * for the binding they were built with.
      */
     LauncherBinding fragmentHost;
     LauncherVideoBinding dataHost;
     LauncherVideoLayout viewHost;
     LauncherAppsBinding bindingHost;
     LauncherViewModel viewModel;
     Lifecycle lifecycle;
     Context context;


    BaseLauncherPresenter(LauncherBinding fragmentHost, LauncherViewModel viewModel,Lifecycle lifecycle) {
        this.fragmentHost = fragmentHost;
        this.viewModel = viewModel;
        this.lifecycle = lifecycle;
        this.context = fragmentHost.getRoot().getContext();
    }

    BaseLauncherPresenter(LauncherVideoBinding dataHost, LauncherViewModel viewModel,Lifecycle lifecycle) {
        this.dataHost = dataHost;
        this.viewModel = viewModel;
        this.lifecycle = lifecycle;
        this.context = dataHost.getRoot().getContext();
    }

    BaseLauncherPresenter(LauncherVideoLayout viewHost, LauncherViewModel viewModel,Lifecycle lifecycle) {
        this.viewHost = viewHost;
        this.viewModel = viewModel;
        this.lifecycle = lifecycle;
        this.context = viewHost.getRoot().getContext();
    }

    BaseLauncherPresenter(LauncherAppsBinding bindingHost, LauncherViewModel viewModel, Lifecycle lifecycle) {
        this.bindingHost = bindingHost;
        this.viewModel = viewModel;
        this.lifecycle = lifecycle;
        this.context = bindingHost.getRoot().getContext();
    }


    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
