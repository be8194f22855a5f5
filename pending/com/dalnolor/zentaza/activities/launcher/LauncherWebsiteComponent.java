/*
 * Colors a website host's root view, search field and search icon so they contrast with the
 * launcher palette, and gives its PDF view fixed colors. White and black come from app resources
 * through the stored context. The base component receives the host, state holder and lifecycle,
 * and applyColors needs the context that the constructor stores.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;

import com.dalnolor.zentaza.R;

public class LauncherWebsiteComponent extends LauncherBaseUIComponent {


    Context context;
    LauncherWebsiteComponent(bindings.WebsiteHost host, LauncherStateHolder model, Lifecycle lifecycle, Context context) {
        super(host, model, lifecycle);
        this.context = context;
    }

    /**
     * A dark palette gets a white surface with black text and icon. A light palette gets the
     * reverse. The PDF view colors are fixed either way.
     */
    public void applyColors(LauncherTheme paletteColors) {
        Resources res = context.getResources();
        // isDark is read once, and its result picks exactly one branch, so only one set of four
        // color calls runs.
        if(paletteColors.isDark()) {
            websiteViews.rootView.setBackgroundColor(res.getColor(R.color.white));
            websiteViews.searchField.setTextColor(res.getColor(R.color.black));
            websiteViews.searchField.setHintTextColor(res.getColor(R.color.black_transparent));
            // The icon filter uses Color.argb instead of a resource: fully opaque black here,
            // fully opaque white in the other branch.
            websiteViews.searchIcon.setColorFilter(Color.argb(255, 0, 0, 0));
        }else{
            websiteViews.rootView.setBackgroundColor(res.getColor(R.color.black));
            websiteViews.searchField.setTextColor(res.getColor(R.color.white));
            websiteViews.searchField.setHintTextColor(res.getColor(R.color.white_transparent));
            websiteViews.searchIcon.setColorFilter(Color.argb(255, 255, 255, 255));
        }
        websiteViews.pdfView.setFillColor(Color.WHITE);
        websiteViews.pdfView.setStrokeColor(0xdcffffff);
        websiteViews.pdfView.setPageColor(0xdcdcdcdc);
    }

}
