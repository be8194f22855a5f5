/*
 * Shows the scheduler's time profiles in an expandable list read from the time-profile content
 * provider, and offers a menu to create a profile or open help. onCreate first checks usage-stats
 * access and returns before loading anything when it has to prompt. Help opens by itself once, on
 * the first run, and afterwards on demand. The usage prompt either opens the system usage-access
 * settings or finishes the activity, and clears the stored check flag if opening fails.
 */
package com.dalnolor.zentaza.scheduler.timeprofile;

import android.app.Dialog;
import android.app.usage.UsageStats;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import app.base.KidsLauncherActionBarActivity;
import app.insets.EdgeToEdgeHelper;
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import app.util2.AppUtils;
import app.insets.UsageStatsHelper;
import com.dalnolor.zentaza.GlobalDataHolder;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.scheduler.usage_details.HelpDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class TimeProfilesActivity extends KidsLauncherActionBarActivity {
    /**
     * Filled once in the static block; this order is kept in the arrays passed to
     * HelpDialogActivity.
     */
    private static final java.util.ArrayList<HelpItem> helpItems = new java.util.ArrayList<HelpItem>();
    /**
     * Static, so once showUsageAccessDialog sets it, it stays true for later instances in the same
     * process.
     */
    private static boolean usageDialogShown = false;

    private TimeProfilesListAdapter profilesAdapter;
    private AlertDialog firstDialog;
    private AlertDialog secondDialog;
    private AlertDialog thirdDialog;
    private Dialog extraDialog;
    private boolean pendingFlag = false;
    Bundle extras = null;

    static {
        helpItems.add(new HelpItem(R.string.calendar_help_calendar, R.drawable.ic_time));
        helpItems.add(new HelpItem(R.string.calendar_help_new_profile, R.drawable.ic_menu_new_time_profile));
        helpItems.add(new HelpItem(R.string.calendar_help_usage, R.drawable.ic_reset));
    }

    /**
     * Returns true only after showing the prompt, which needs an API level above 21, an empty
     * usage stats result and a still-set check flag. Any exception is logged and counts as no
     * prompt, so onCreate goes on to load the list.
     */
    private boolean showUsagePermissionIfNeeded() {
        try {
            if (Build.VERSION.SDK_INT > 21) // callable in API>21
            {
                List<UsageStats> appList = UsageStatsHelper.queryUsageStats(TimeProfilesActivity.this);
                if (appList.isEmpty()) {
                    // This flag is cleared when opening the settings screen fails, which stops the
                    // prompt from repeating.
                    if (AppUtils.getCheckAppUsagePermission(getApplicationContext())) {
                        showUsageAccessDialog();
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtils.logException("appStatsPermissionNeeded", "TimeProfilesActivity", ex);
        }
        return false;
    }

    private void showHelp() {
        Intent i = new Intent(this, HelpDialogActivity.class);
        // The arrays are parallel: index j holds the text and the image of the same help item.
        int descriptions[] = new int[helpItems.size()];
        int img_resids[] = new int[helpItems.size()];
        for (int j = 0; j < helpItems.size(); j++) {
            HelpItem item = helpItems.get(j);
            descriptions[j] = item.descriptionRes;
            img_resids[j] = item.imageRes;
        }
        i.putExtra("EXTRA_DESCRIPTIONS", descriptions);
        i.putExtra("EXTRA_IMAGE_RESOURCES", img_resids);
        startActivity(i);
    }

    private void loadProfileList() {
        ExpandableListView lvProfiles = findViewById(R.id.list_time_profiles);

        String[] fromGrp = new String[]{"Name"};
        String[] fromChild = new String[]{"Name"};
        int[] toGrp = new int[]{R.id.tvName};
        int[] toChild = new int[]{R.id.cbUser};
        // PrfId is aliased to _id, the column name Android cursor adapters use as the row id; the
        // selection drops the profile whose id is -1.
        String[] projection = {"PrfId _id", "Name", "IsDefault", "selUsers"};
        Uri uri = TimeProviderHelper.timeProfilesUri;

        Cursor profileListCursor = getContentResolver().query(uri, projection, "_id != -1", null, null);
        // Group rows bind Name to tvName, and child rows bind Name to cbUser.
        profilesAdapter = new TimeProfilesListAdapter(this, profileListCursor, R.layout.timeprofiles_group_item,
                fromGrp, toGrp, R.layout.timeprofiles_child_item, fromChild, toChild);
        lvProfiles.setAdapter(profilesAdapter);
    }


    private boolean isUsageSettingsAvailable() {
        try {
            Intent appUsageActivity = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // A null result means no activity on this device handles the usage-access settings
            // intent.
            ComponentName info = appUsageActivity.resolveActivity(getApplicationContext().getPackageManager());
            return info != null;
        } catch (Exception ex) {
            AppUtils.logException("isAppUsageAccessActivityAvailable", "TimeProfilesActivity", ex);
            return false;
        }
    }

    private void showUsageAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.usage_access_title);
        builder.setMessage(R.string.usage_access_summary);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Utility.trackPageView("/UsasagePermissionAccepted", getApplicationContext());
                    // startActivity throws for an intent nothing resolves, so availability is
                    // checked first and the activity finishes otherwise.
                    if (isUsageSettingsAvailable()) {
                        Intent appUsageActivity = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(appUsageActivity);
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    // Clearing the flag makes showUsagePermissionIfNeeded return false next time.
                    AppUtils.setCheckAppUsagePermission(getApplicationContext(), false);
                    AppUtils.logException("showStatsPermissionDialog", "TimeProfilesActivity", ex);
                }
            }
        });
        // Not cancelable, so OK is the only way out of the prompt.
        builder.setCancelable(false);
        Dialog dlg = builder.create();
        Window win = dlg.getWindow();
        win.setGravity(Gravity.TOP);
        dlg.show();
        usageDialogShown = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_profiles);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);

        try{
            // Returning here skips reading the extras, loading the list and the first-run help.
            boolean showUsagePerDialog = showUsagePermissionIfNeeded();
            if (showUsagePerDialog)
                return;

            Intent in = getIntent();
            extras = in.getExtras();
        }catch (Exception ex){
            AppUtils.logException("onCreate", "TimeProfilesActivity", ex);
        }

        // A separate try keeps a failure in the permission check above from stopping the list
        // load.
        try {
            loadProfileList();

            //Show the help message
            if (AppUtils.isFirstTime(getApplicationContext())) {
                // The flag is cleared before help opens, so help starts by itself only once even
                // if showing it fails.
                AppUtils.setFirstTime(getApplicationContext(), false);
                showHelp();
            }
        } catch (Exception ex) {
            AppUtils.logException("onCreate", "TimeProfilesActivity", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scheduler, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_new_profile) {
            // Passes -1L instead of an existing profile id, with the localized new-profile title.
            profilesAdapter.showProfileNameDialog(-1L, getResources().getText(R.string.new_time_profile).toString());
            return true;
        } else if (itemId == R.id.menu_help) {
            showHelp();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Dismissing on pause keeps no dialog window attached to an activity leaving the
            // foreground; each reference is dropped afterwards, and exceptions are ignored.
            if (firstDialog != null && firstDialog.isShowing()) {
                firstDialog.dismiss();
                firstDialog = null;
            }

            if (secondDialog != null && secondDialog.isShowing()) {
                secondDialog.dismiss();
                secondDialog = null;
            }

            if (thirdDialog != null && thirdDialog.isShowing()) {
                thirdDialog.dismiss();
                thirdDialog = null;
            }

            // extraDialog is dropped even when it is not showing.
            if (extraDialog != null) {
                if (extraDialog.isShowing()) {
                    extraDialog.dismiss();
                }
                extraDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onCreate skips loading the list while the usage access prompt is shown.
            if (profilesAdapter == null)
                loadProfileList();
        } catch (Exception ex) {
            AppUtils.logException("onResume", "TimeProfilesActivity", ex);
        }
        try {
            // The flag is reset only after isLicensed returns; if that call throws, the flag stays
            // set and the next resume tries again.
            if (GlobalDataHolder.needsReevaluation()) {
                AppUtils.isLicensed(getApplicationContext());
                GlobalDataHolder.setNeedsReevaluation(false);
            }
        } catch (Exception ex) {
            AppUtils.logException("onResume::reevaluate_licnense", "TimeProfilesActivity", ex);
        }
    }

    /**
     * Pairs a string resource with a drawable resource for one help page.
     */
    public static class HelpItem {
        public int descriptionRes;
        public int imageRes;

        public HelpItem(int descriptionRes, int imageRes) {
            this.descriptionRes = descriptionRes;
            this.imageRes = imageRes;
        }
    }
}
