/*
 * Colors the app launcher's search bar and page indicator from a LauncherTheme. A dark theme gets
 * a white search container with black text, hint and icon, and any other theme gets the inverse.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;

import com.dalnolor.zentaza.R;

import databinding.LauncherAppsBinding;

public class AppLauncherThemer extends LauncherLifecycleHelper {
    /**
     * Context used only to resolve the color resources in applyTheme.
     */
    Context fragmentContext;

    AppLauncherThemer(LauncherAppsBinding binding, LauncherViewModel viewModel, Lifecycle lifecycle, Context context) {
        super(binding, viewModel, lifecycle);
        this.fragmentContext = context;
    }

    public void applyTheme(LauncherTheme theme) {
        Resources resources = fragmentContext.getResources();
        if (theme.isDark()) {
            appsBinding.searchContainer.setBackgroundColor(resources.getColor(R.color.white));
            appsBinding.searchText.setTextColor(resources.getColor(R.color.black));
            appsBinding.searchText.setHintTextColor(resources.getColor(R.color.black_transparent));
            // The icon tint is set in code as an opaque color rather than from a color resource,
            // so it does not follow changes to R.color.
            appsBinding.searchIcon.setColorFilter(Color.argb(0xFF, 0, 0, 0));
            // The page indicator colors are the same in both branches, so only the search bar
            // depends on the theme.
            appsBinding.pageIndicator.setFillColor(0xFFFFFFFF);
            appsBinding.pageIndicator.setStrokeColor(0xDCFFFFFF);
            appsBinding.pageIndicator.setPageColor(0xDCDCDCDC);
        } else {
            appsBinding.searchContainer.setBackgroundColor(resources.getColor(R.color.black));
            appsBinding.searchText.setTextColor(resources.getColor(R.color.white));
            appsBinding.searchText.setHintTextColor(resources.getColor(R.color.white_transparent));
            appsBinding.searchIcon.setColorFilter(Color.argb(0xFF, 255, 255, 255));
            appsBinding.pageIndicator.setFillColor(0xFFFFFFFF);
            appsBinding.pageIndicator.setStrokeColor(0xDCFFFFFF);
            appsBinding.pageIndicator.setPageColor(0xDCDCDCDC);
        }
    }
}
