/*
 * Colours the container, input field, icon and page indicator held in the presenter's viewHost
 * from an AppColorScheme. Schemes with dark text get a white container, black text and a black
 * icon, and all other schemes get the reverse.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;

import com.dalnolor.zentaza.R;

public class LauncherVideoTheme extends BaseLauncherPresenter {
    Context fragmentContext;

    LauncherVideoTheme(databinding.LauncherVideoLayout launcherVideoLayout, LauncherViewModel launcherVideoViewModel, Lifecycle lifecycle, Context context) {
        super(launcherVideoLayout, launcherVideoViewModel, lifecycle);
        this.fragmentContext = context;
    }


    public void applyTheme(AppColorScheme videoThemeColors) {
        Resources res = this.fragmentContext.getResources();
        if (videoThemeColors.hasDarkText()) {
            this.viewHost.container.setBackgroundColor(res.getColor(R.color.white));
            this.viewHost.inputField.setTextColor(res.getColor(R.color.black));
            // The hint uses the semi-transparent variant of the text colour so it stays readable
            // but dimmer.
            this.viewHost.inputField.setHintTextColor(res.getColor(R.color.black_transparent));
            this.viewHost.iconView.setColorFilter(Color.argb(255, 0, 0, 0));
        } else {
            this.viewHost.container.setBackgroundColor(res.getColor(R.color.black));
            this.viewHost.inputField.setTextColor(res.getColor(R.color.white));
            this.viewHost.inputField.setHintTextColor(res.getColor(R.color.white_transparent));
            this.viewHost.iconView.setColorFilter(Color.argb(255, 255, 255, 255));
        }
        // The indicator colours are fixed integers and stay the same whatever the scheme.
        this.viewHost.pageIndicator.setFillColor(-1);
        this.viewHost.pageIndicator.setStrokeColor(-587202561);
        this.viewHost.pageIndicator.setPageColor(-589505316);
    }

}
