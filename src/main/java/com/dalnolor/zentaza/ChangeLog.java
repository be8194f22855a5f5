package com.dalnolor.zentaza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

/**
 * Tells whether this is the first start of the installed version, and builds the dialog that shows
 * what changed in it. The version is stored when it is first seen, so firstRun is true once.
 */
public class ChangeLog {
    private static final String KEY_VERSION = "changelogLastVersion";
    private final Context context;
    private final boolean firstRun;

    public ChangeLog(Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long current = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            current = info.getLongVersionCode();
        } catch (Exception e) {
            Utility.logError("ChangeLog: version", "ChangeLog", e);
        }
        firstRun = prefs.getLong(KEY_VERSION, -1) != current;
        if (firstRun) {
            prefs.edit().putLong(KEY_VERSION, current).apply();
        }
    }

    public boolean firstRun() {
        return firstRun;
    }

    public AlertDialog getLogDialog() {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.changelog_title)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(R.string.help_ok, null)
                .create();
    }
}
