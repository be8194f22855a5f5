/*
 * Hosts two AppPicker instances as tabs. The first gets no extras, so getExtras returns null and
 * AppPicker falls back to mode All. The second gets mode "Seleced" and shows the ticked apps.
 */
package com.dalnolor.zentaza;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

public class AppPickerTabs extends TabActivity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        TabHost tabHost = getTabHost();
        TabHost.TabSpec mainapps = tabHost.newTabSpec("tab1").setIndicator(getString(R.string.allAppsTab)).setContent(new Intent(this, AppPicker.class));
        Intent intent = new Intent(this, AppPicker.class);
        Bundle b = new Bundle();
        b.putString("mode", "Seleced");
        intent.putExtras(b);
        tabHost.addTab(mainapps);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.selectedAppsTab)).setContent(intent));
        try {
            TabHost host = getTabHost();
            if (host != null) {
                int childCount = host.getTabWidget().getChildCount();
                // Colours each tab title red. Any failure, such as a title view that is not a
                // TextView, is logged and leaves the default styling.
                for (int i = 0; i < childCount; i++) {
                    ((TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#FF0000"));
                }
            }
        } catch (Exception ex) {
            Utility.logError("getApps", "AppPickerTabs", ex);
        }
    }
}
