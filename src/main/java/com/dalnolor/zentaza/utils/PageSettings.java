/*
 * Chooses grid settings from the current screen orientation: three columns in portrait and five in
 * any other orientation, including undefined.
 */
package com.dalnolor.zentaza.utils;

import android.content.Context;
import android.content.res.Configuration;

public class PageSettings {
    public int columns;
    public int limit;

    public static PageSettings createForContext(Context ctx) {
        PageSettings settings = new PageSettings();
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            settings.columns = 3;
        } else {
            settings.columns = 5;
        }
        // limit is -1 for every context; nothing here derives it from the screen.
        settings.limit = -1;
        return settings;
    }
}
