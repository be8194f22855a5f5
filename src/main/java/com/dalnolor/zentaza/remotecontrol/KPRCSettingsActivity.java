package com.dalnolor.zentaza.remotecontrol;

import android.app.Activity;
import android.os.Bundle;

import app.common.PrefsFragment;

/**
 * Remote-control settings screen opened from KPRemoteControlActivity: hosts PrefsFragment.
 */
public class KPRCSettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefsFragment())
                    .commit();
        }
    }
}
