package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;

import com.dalnolor.zentaza.R;

import databinding.LauncherAppsBinding;

public class AppLauncherThemer extends LauncherLifecycleHelper {
    Context fragmentContext;

    AppLauncherThemer(LauncherAppsBinding binding, LauncherViewModel viewModel, Lifecycle lifecycle, Context context) {
        super(binding, viewModel, lifecycle);
        this.fragmentContext = context;
    }

    public void applyTheme(LauncherTheme theme) {
        Resources resources = fragmentContext.getResources();
        // Dark themes get a white search bar with black text, hint and icon, and light themes get
        // the reverse. The page indicator colors are identical in both branches.
        if (theme.isDark()) {
            bindingC.searchContainer.setBackgroundColor(resources.getColor(R.color.white));
            bindingC.searchText.setTextColor(resources.getColor(R.color.black));
            bindingC.searchText.setHintTextColor(resources.getColor(R.color.black_transparent));
            bindingC.searchIcon.setColorFilter(Color.argb(0xFF, 0, 0, 0));
            bindingC.pageIndicator.setFillColor(0xFFFFFFFF);
            bindingC.pageIndicator.setStrokeColor(0xDCFFFFFF);
            bindingC.pageIndicator.setPageColor(0xDCDCDCDC);
        } else {
            bindingC.searchContainer.setBackgroundColor(resources.getColor(R.color.black));
            bindingC.searchText.setTextColor(resources.getColor(R.color.white));
            bindingC.searchText.setHintTextColor(resources.getColor(R.color.white_transparent));
            bindingC.searchIcon.setColorFilter(Color.argb(0xFF, 255, 255, 255));
            bindingC.pageIndicator.setFillColor(0xFFFFFFFF);
            bindingC.pageIndicator.setStrokeColor(0xDCFFFFFF);
            bindingC.pageIndicator.setPageColor(0xDCDCDCDC);
        }
    }
}
