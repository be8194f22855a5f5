/*
 * Shows one profile's usage for a chosen day, read from a local database, in a list that switches
 * between application rows and object-type rows. loadUsageData runs two queries, fills
 * appUsageList and objectUsageList, builds one adapter for each, and copies the list on screen
 * into sortedUsageList, which sortUsageList orders by displayed label. Three spinners drive it:
 * the day spinner reloads everything, the detail spinner swaps the adapter and rebuilds the sorted
 * copy, and the sorting spinner chooses whether the adapter gets its original list or the sorted
 * copy. A confirmed reset runs the profile's reset statement and refreshes the adapter on screen.
 */
package com.dalnolor.zentaza.scheduler.usage_details;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.activities.WebViewActivity;
import com.dalnolor.zentaza.scheduler.db.ScheduleSql.AppUsageSql;
import com.dalnolor.zentaza.scheduler.db.ScheduleSql.UserSql;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.util2.AppUtils;

import app.migrate.TimesDatabaseHelper;

import app.base.KidsLauncherActionBarActivity;


public class UsageDetailsActivity extends KidsLauncherActionBarActivity {

    private Spinner daysSpinner, usageDetailSpinner, sortingSpinner;
    private ListView programsListView;
    /**
     * Rows from the first query whose AppName is not the text "null"; rebuilt on each load.
     */
    private ArrayList<UsageItem> appUsageList;
    /**
     * Rows from the second query, one per object type, with no name or app name.
     */
    private ArrayList<UsageItem> objectUsageList;
    /**
     * A copy of whichever list is on screen; the only list that gets sorted, so the other two keep
     * query order.
     */
    private ArrayList<UsageItem> sortedUsageList;
    private UsageListAdapter appAdapter;
    private UsageListAdapter objectAdapter;
    /**
     * Day value passed to both usage queries; the day spinner listener sets it from the selected
     * position.
     */
    private int selectedDay = 0;
    private Button recentAppsButton;


    /**
     * Profile whose usage is loaded and reset; stays 0 unless the intent carries
     * bundle_profile_id.
     */
    private long profileId = 0L;

    /**
     * Orders items by the name UsageListAdapter displays rather than the stored name. String.compareTo
     * is case-sensitive, so uppercase names sort before lowercase.
     */
    private int compareItems(UsageItem lhs, UsageItem rhs) {
        return UsageListAdapter.getAppLabel(this, lhs.getPackageName()).compareTo(UsageListAdapter.getAppLabel(this, rhs.getPackageName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            profileId = bundle
                    .getLong("bundle_profile_id", profileId);
        }
        setContentView(R.layout.activity_usage_details);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);

        daysSpinner = (Spinner) findViewById(R.id.days_spinner);
        usageDetailSpinner = (Spinner) findViewById(R.id.usage_detail_spinner);
        sortingSpinner = (Spinner) findViewById(R.id.sorting_spinner);

        daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new day discards both lists and adapters and queries again, rather than
                // filtering what is loaded.
                selectedDay = position;
                loadUsageData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        usageDetailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The sorted copy is refilled from the newly shown type's list and sorted again;
                // the adapters keep their own lists.
                sortedUsageList.clear();
                if (usageDetailSpinner.getSelectedItemPosition() == 0) {//apps
                    programsListView.setAdapter(appAdapter);
                    sortedUsageList.addAll(appUsageList);
                } else {
                    programsListView.setAdapter(objectAdapter);
                    sortedUsageList.addAll(objectUsageList);
                }
                sortUsageList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means unsorted, so the shown adapter gets its original list back; any
                // other position hands the current adapter the sorted copy.
                if (sortingSpinner.getSelectedItemPosition() == 0) {//no sorting
                    if (usageDetailSpinner.getSelectedItemPosition() == 0) {
                        appAdapter.setUsageList(appUsageList);
                    } else {
                        objectAdapter.setUsageList(objectUsageList);

                    }

                } else {
                    ((UsageListAdapter) programsListView.getAdapter()).setUsageList(sortedUsageList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        recentAppsButton = (Button) findViewById(R.id.recent_apps_btn_remote);

        try {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
            // gives a zero-based spinner index; Wednesday, which is 4, selects position 3.
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            daysSpinner.setSelection(currentDay - 1);
            selectedDay = currentDay;
            recentAppsButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppUtils.logException("Error selecting default day", UsageDetailsActivity.class.getSimpleName(), ex);
        }
        // Loads the day just set, so the list is filled when the screen is created.
        loadUsageData();
    }

    public void showRemoteReporting(View view) {
        try {
            // Opens a fixed reporting address in WebViewActivity by passing it as the intent data;
            // any failure to start it is ignored.
            Intent remoteReport = new Intent(this, WebViewActivity.class);
            remoteReport.setData(Uri.parse("https://portal.example"));
            startActivity(remoteReport);
        } catch (Exception ex) {
        }


    }

    /**
     * Recreates all three lists and both adapters on each call, so it is safe to repeat on every
     * day change; any exception is logged and leaves the screen partly filled.
     */
    public void loadUsageData() {
        try {
            programsListView = (ListView) findViewById(R.id.listViewProgramsTimeUsage);
            appUsageList = new ArrayList<>();
            objectUsageList = new ArrayList<>();
            sortedUsageList = new ArrayList<>();

            // the users placeholder is replaced by the user list; the whole query goes in as the table argument
            String usageQuery = AppUsageSql.appUsageForDay(profileId, selectedDay);
            usageQuery.replace("[KP_USERS]", UserSql.getUserUnion(getApplicationContext()));
            Cursor cursor = TimesDatabaseHelper.getDatabase().query(usageQuery.replace("[KP_USERS]", UserSql.getUserUnion(getApplicationContext())), null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // A row is skipped when AppName is the text "null" in any letter case, so such
                    // rows never reach the app list.
                    if (!cursor.getString(cursor.getColumnIndex("AppName")).equalsIgnoreCase("null")) {
                        appUsageList.add(new UsageItem(cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("ObjectType")),
                                cursor.getString(cursor.getColumnIndex("AppName")),
                                cursor.getString(cursor.getColumnIndex("UsingTime")),
                                cursor.getString(cursor.getColumnIndex("TotalTime")),
                                cursor.getLong(cursor.getColumnIndex("PrfId")),
                                cursor.getInt(cursor.getColumnIndex("AppId"))));
                    }
                } while (cursor.moveToNext());
            }
            // The sorted list starts as a copy of the shown type's list and is ordered at the end
            // by sortUsageList.
            sortedUsageList.addAll(appUsageList);
            appAdapter = new UsageListAdapter(this, cursor, appUsageList);
            programsListView.setAdapter(appAdapter);


            // The second query repeats the same placeholder replacement and query call, and yields
            // per-object-type totals.
            usageQuery = AppUsageSql.appUsageTypeTwoForDay(profileId, selectedDay);
            usageQuery.replace("[KP_USERS]", UserSql.getUserUnion(getApplicationContext()));
            cursor = TimesDatabaseHelper.getDatabase().query(usageQuery.replace("[KP_USERS]", UserSql.getUserUnion(getApplicationContext())), null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    objectUsageList.add(new UsageItem(null,
                            cursor.getString(cursor.getColumnIndex("ObjectType")),
                            null,
                            cursor.getString(cursor.getColumnIndex("UsingTime")),
                            cursor.getString(cursor.getColumnIndex("TotalTime")),
                            cursor.getLong(cursor.getColumnIndex("PrfId")),
                            cursor.getInt(cursor.getColumnIndex("AppId"))));
                } while (cursor.moveToNext());
            }
            objectAdapter = new UsageListAdapter(this, cursor, objectUsageList);
            // If objects were already chosen, for example before a day change, the object adapter
            // replaces the app adapter and the sorted copy is rebuilt from object rows.
            if (usageDetailSpinner.getSelectedItemPosition() != 0) {
                programsListView.setAdapter(objectAdapter);
                sortedUsageList = new ArrayList<>(objectUsageList);
            }
            // allow_clear defaults to true; passing false hides the reset button and turns off
            // clearing in both adapters.
            boolean clearData = getIntent().getBooleanExtra("allow_clear", true);
            if (!clearData) {
                findViewById(R.id.btn_reset_all).setVisibility(View.GONE);
                appAdapter.setClearEnabled(false);
                objectAdapter.setClearEnabled(false);
            }
            // Sorting last ensures that whichever list was copied into sortedUsageList above is
            // ordered.
            sortUsageList();
        } catch (Exception ex) {
            AppUtils.logException("init", "UsageDetailsActivity", ex);
        }
    }

    public void sortUsageList() {
        try {
            // Sorts in place; an adapter shows the result only after the sorting spinner passes it
            // sortedUsageList.
            Collections.sort(sortedUsageList, (el1, el2) -> {
                return compareItems(el1, el2);
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException("sortList", "UsageDetailsActivity", e);

        }
    }


    /**
     * Nothing is cleared until the user confirms; only OK calls clearUsageData, and Cancel just
     * closes the dialog.
     */
    public void onClickResetButton(
            View v) {
        androidx.appcompat.app.AlertDialog.Builder aalert = new androidx.appcompat.app.AlertDialog.Builder(
                this);
        aalert.setTitle(R.string.lbl_confirmation);
        aalert.setMessage(R.string.msg_reset_timer);
        aalert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        clearUsageData();
                    }
                });
        aalert.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        aalert.create().show();
    }

    private void clearUsageData() {
        try {
            // Runs the reset statement for this profile, then refreshes only the adapter currently
            // on screen; exceptions are printed and otherwise ignored.
            TimesDatabaseHelper.getDatabase().execSQL(AppUsageSql.resetUsageForProfile(profileId));
            ((UsageListAdapter) programsListView.getAdapter()).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
