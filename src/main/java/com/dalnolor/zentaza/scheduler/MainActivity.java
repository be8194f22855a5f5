/*
 * Shows the app list for one profile, whose id and name arrive as the PrfId and PrfName extras.
 * Tapping an app sends a content-provider update to a URI built from the profile id and the app's
 * package, then opens ManageScheduleActivity for that profile and app. While the activity is
 * alive, a receiver registered for the SchedulerService action logs the denial and expiry flags
 * that each broadcast carries. onDestroy unregisters that receiver.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import app.util2.AppUtils;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity;

public class MainActivity extends AppCompatActivity {

    private ListView appList;
    private BroadcastReceiver schedulerReceiver;
    private long profileId;
    private String profileName;

    private void setupAppList() {
        appList = (ListView) findViewById(R.id.id_listview_apps);
        // The adapter is final so the click listener can map the tapped row position back to its
        // package name.
        final ListAppsAdapter adapter = new ListAppsAdapter(this);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                String selected = adapter.getPackageName(position);
                // The URI is built from the profile id, the selected package and the app's own
                // package string.
                Uri uri = TimeProviderHelper.namedUri(profileId,selected, "com.dalnolor.zentaza");
                try{
                    // The update sends empty values with no selection, so the URI alone tells the
                    // provider what happened.
                    getContentResolver().update(uri, new ContentValues(), null, null);
                }catch(Exception e){
                    // A failed update, for example when no provider answers the URI, is only
                    // logged, and the schedule screen opens anyway.
                    Utility.logError("Please, install SchedulerService app", "TimerUI");
                }
                openManageSchedule(selected);
            }
        });
    }

    private void registerSchedulerReceiver() {
        schedulerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects every extra into one multi-line message so a single verbose log entry
                // shows the whole broadcast.
                String message = "\n ";
                message = message.concat("\n PackageName-" + intent.getStringExtra("PackageName") + "");
                message = message.concat("\n AppTimePeriodDenied-" + intent.getBooleanExtra("AppTimePeriodDenied", false) + "");
                message = message.concat("\n AppTotalTimeExpired-" + intent.getBooleanExtra("AppTotalTimeExpired", false) + "");
                message = message.concat("\n ZentaZaTimePeriodDenied-" + intent.getBooleanExtra("ZentaZaTimePeriodDenied", false) + "");
                message = message.concat("\n ZentaZaTotalTimeExpired-" + intent.getBooleanExtra("ZentaZaTotalTimeExpired", false) + "");
                Utility.logVerbose(message, "TimerUI");
                String packageName = intent.getStringExtra("PackageName");
                boolean appTimePeriodDenied = intent.getBooleanExtra("AppTimePeriodDenied", false);
                boolean appTotalTimeExpired = intent.getBooleanExtra("AppTotalTimeExpired", false);
                boolean zentaZaTimePeriodDenied = intent.getBooleanExtra("ZentaZaTimePeriodDenied", false);
                boolean zentaZaTotalTimeExpired = intent.getBooleanExtra("ZentaZaTotalTimeExpired", false);
                String total_time = intent.getStringExtra("TotalTime");
                String using_time = intent.getStringExtra("UsingTime");
            }
        };

        // API level 33 added the export flag, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app's own package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(schedulerReceiver, new IntentFilter("com.dalnolor.zentaza.scheduler.service.SchedulerService"), Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(schedulerReceiver, new IntentFilter("com.dalnolor.zentaza.scheduler.service.SchedulerService"));
        }

    }

    public void openManageSchedule(String appName) {
        Intent intent = new Intent(this, ManageScheduleActivity.class);
        // These extras use the same PrfId and PrfName keys that onCreate reads, so the next screen
        // receives the same profile.
        intent.putExtra("PrfId", profileId);
        intent.putExtra("PrfName", profileName);
        intent.putExtra("AppName", appName);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            // A missing PrfId falls back to 0.
            profileId = getIntent().getLongExtra("PrfId", 0);
            profileName = getIntent().getStringExtra("PrfName");
            // If any setup step throws, the steps after it are skipped without notice and the
            // screen keeps whatever state it reached.
            registerSchedulerReceiver();
            setupAppList();
            AppUtils.loadAppNames(getApplicationContext());
        } catch (Exception e) {
            // no op
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(schedulerReceiver);
        super.onDestroy();
    }

}
