/*
 * Sets fixed fill, stroke and page colors on the binding's page indicator, using the binding, view
 * model and lifecycle passed to the base presenter together with a separately kept context.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;

import wd.LauncherVideoBinding;

public class PageColorComponent extends BaseLauncherPresenter{
    Context fragmentContext;
    PageColorComponent(LauncherVideoBinding db, LauncherViewModel model, Lifecycle lifecycle, Context context) {
        super(db, model, lifecycle);
        fragmentContext = context;
    }

    public void applyPageColors(AppColorScheme state) {
        dataHost.pageIndicator.setFillColor(Color.WHITE);
        dataHost.pageIndicator.setStrokeColor(0xdcffffff);
        dataHost.pageIndicator.setPageColor(0xdcdcdcdc);
    }
}
