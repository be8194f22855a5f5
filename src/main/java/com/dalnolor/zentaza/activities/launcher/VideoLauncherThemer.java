package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import databinding.LauncherVideoBinding;

public class VideoLauncherThemer extends LauncherLifecycleHelper {
    Context fragmentContext;

    VideoLauncherThemer(LauncherVideoBinding binding, LauncherViewModel viewModel, Lifecycle lifecycle, Context context) {
        super(binding, viewModel, lifecycle);
        this.fragmentContext = context;
    }

    /**
     * The palette is not read. Every theme gives the page indicator the same fixed white fill,
     * translucent white stroke and light grey pages.
     */
    public void applyTheme(LauncherTheme theme) {
        bindingD.pageIndicator.setFillColor(0xFFFFFFFF);
        bindingD.pageIndicator.setStrokeColor(0xDCFFFFFF);
        bindingD.pageIndicator.setPageColor(0xDCDCDCDC);
    }
}
