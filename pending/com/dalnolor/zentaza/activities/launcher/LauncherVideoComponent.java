/*
 * Colors the PDF view of a video host. The host, state holder and lifecycle go to the shared base
 * component, and applyColors sets the colors without reading the palette.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;

public class LauncherVideoComponent extends LauncherBaseUIComponent {

    Context context;
    /**
     * Package-private, so only classes in this package can create this component.
     */
    LauncherVideoComponent(bindings.VideoHost host, LauncherStateHolder model, Lifecycle lifecycle, Context context) {
        super(host, model, lifecycle);
        this.context = context;
    }

    /**
     * The palette is ignored. The PDF view always gets the same fixed colors.
     */
    public void applyColors(LauncherTheme paletteColors) {
        videoViews.pdfView.setFillColor(Color.WHITE);
        videoViews.pdfView.setStrokeColor(0xdcffffff);
        videoViews.pdfView.setPageColor(0xdcdcdcdc);
    }

}
