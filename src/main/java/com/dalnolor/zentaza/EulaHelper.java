/*
 * Opens the licence terms page through UrlLauncher with the given activity and returns false in
 * every case.
 */
package com.dalnolor.zentaza;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.library.singlesignon.UrlLauncher;

public class EulaHelper {

    public static boolean showEula(AppCompatActivity activity) {
        UrlLauncher.openUrl(activity,
                "https://vendor.example/eula-and-terms-of-service/");

        return false;
    }
}
