/*
 * Opens a URL with a googtrans fragment that carries the device's default language code, via
 * UrlLauncher; the two methods differ only in taking an Activity or a plain Context.
 */
package com.dalnolor.zentaza.inapp;

import android.app.Activity;
import android.content.Context;

import com.dalnolor.library.singlesignon.UrlLauncher;

import java.util.Locale;

class GoogleTranslateLauncher {
    static boolean openTranslatedPageInActivity(Activity context, String url, int ignored) {
        url += "/#googtrans(" + Locale.getDefault().getLanguage() + ")";
        UrlLauncher.openUrl(context, url);
        // Always returns true, whatever the launcher does.
        return true;
    }

    static boolean openTranslatedPage(Context context, String url, int ignored) {
        url += "/#googtrans(" + Locale.getDefault().getLanguage() + ")";
        UrlLauncher.openUrl(context, url);
        return true;
    }
}
