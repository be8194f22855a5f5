/*
 * Sets the video launcher's page indicator colors. The theme argument is not read, so every theme
 * gets the same fill, stroke and page colors.
 */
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

    public void applyTheme(LauncherTheme theme) {
        // These values match the app launcher's indicator, so both launcher pages look alike.
        videoBinding.pageIndicator.setFillColor(0xFFFFFFFF);
        videoBinding.pageIndicator.setStrokeColor(0xDCFFFFFF);
        videoBinding.pageIndicator.setPageColor(0xDCDCDCDC);
    }
}
