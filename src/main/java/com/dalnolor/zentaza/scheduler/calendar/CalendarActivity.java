/*
 * Shows the schedule overview for one profile. Tabs switch between a list of apps and a list of
 * categories, and picking either opens ManageScheduleActivity for that item. The profile comes
 * from the "PrfId" and "PrfName" extras, with the last user's profile as the fallback, and
 * copyProfileExtras forwards that pair to every schedule screen opened from here. A fetcher
 * supplies up to seven days of usage, which is drawn as bars once the data arrives. The
 * start-timer button's visibility follows the stored timer-lock and license state. The options
 * menu opens TimerSettingsSheet, whose dismissal refreshes that button, or the profile and backup
 * screens.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.insets.EdgeToEdgeHelper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.dalnolor.zentaza.StartAppSchedulerTask;
import com.dalnolor.zentaza.StopAppSchedulerTask;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.backup.CloudBackupActivity;
import com.dalnolor.zentaza.scheduler.ListAppsAdapter;
import com.dalnolor.zentaza.scheduler.ListCatsAdapter;
import com.dalnolor.zentaza.scheduler.calendar.model.TimerOverview;
import com.dalnolor.zentaza.scheduler.calendar.model.TimerOverviewFetcher;
import com.dalnolor.zentaza.scheduler.timeprofile.TimeProfilesActivity;

import kotlin.Unit;

import app.util2.AppUtils;

import ui.BaseActivity;

public class CalendarActivity extends BaseActivity
        implements TabLayout.OnTabSelectedListener {

    private Button startTimerButton;
    private ListView appList;
    private ListView categoryList;

    private TabLayout tabLayout;
    /**
     * Tapping an app opens its schedule, keyed by the package name the adapter returns for that
     * position.
     */
    private void setupAppList() {

        final ListAppsAdapter adapter = new ListAppsAdapter(this);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String appName = adapter.getPackageName(position);

                openScheduleForApp(appName);
            }
        });
    }
    /**
     * Tapping a category opens a schedule keyed by that category's id.
     */
    private void setupCategoryList() {

        final ListCatsAdapter adapter = new ListCatsAdapter(this);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String idStr = String.valueOf(adapter.getCategory(position).getId());

                openScheduleForCategory(idStr);
            }
        });
    }

    /**
     * The string made from the category id is parsed back to a long for the "PrfCatId" extra.
     */
    private void openScheduleForCategory(String idStr) {
        Intent intent = new Intent(this,ManageScheduleActivity.class);

        copyProfileExtras(intent);
        intent.putExtra("PrfCatId", Long.parseLong(idStr));
        startActivity(intent);
    }

    private void openScheduleForApp(String appName) {
        Intent intent = new Intent(this, ManageScheduleActivity.class);
        copyProfileExtras(intent);
        intent.putExtra("AppName", appName);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_scheduler);
        EdgeToEdgeHelper.applyWindowInsets(this,R.id.contentRoot);
        appList = (ListView)findViewById(R.id.left_drawer);
        categoryList = (ListView)findViewById(R.id.left_drawer_cat);

        tabLayout = (TabLayout)findViewById(R.id.timer_tabs);

        // Enables nested scrolling on both lists, so their scroll events are passed to a
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(appList, true);
        ViewCompat.setNestedScrollingEnabled(categoryList, true);
        setSupportActionBar((Toolbar)findViewById(R.id.calendar_toolbar));

        if(this.getIntent() != null){
            TextView subtitle = (TextView)findViewById(R.id.calendar_subtitle);
            String profileName = this.getIntent().getStringExtra(CalendarPrfNameStr);
            if(profileName != null){
                subtitle.setText(profileName);
            } else{
                subtitle.setText(getString(R.string.default_profile_name));
            }
            // Without a name extra the subtitle shows the name of the profile given by the id
            // extra, or by the last user's profile when that extra is absent.
            if(profileName == null){
                String tempname = AppUtils.getProfileName(this.getIntent().getLongExtra(CalendarPrfIdStr, AppUtils.getProfileIdForUser(Utility.getLastUserId(this))));
                subtitle.setText(tempname);
            }
        }
        startTimerButton = (Button)findViewById(R.id.start_timer);
        startTimerButton.setOnClickListener(this::onStartTimerClicked);
        findViewById(R.id.main_total_time_change).
                setOnClickListener(this::onTotalTimeChangeClicked);
        final View v = findViewById(R.id.kids_individual_limit_root);

        // wait to calculate height until we are laid out
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener fires on every layout pass. It waits for the first pass in
                        // which v has a height, then removes itself so the resize happens once.
                        // Example: a parent 1000 px tall with 40 px of bottom padding and 16 px
                        // top and bottom margins gives 1000 - 40 - 32 = 928 px.
                        if (v.getHeight() > 0) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // fill the parent's height, minus its bottom padding and the view's margins.
                            View parent = (View) v.getParent();
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                            lp.height = parent.getHeight() - parent.getPaddingBottom()
                                    - (lp.topMargin + lp.bottomMargin) ;
                            v.setLayoutParams(lp);
                        }
                    }
                });
        tabLayout.addOnTabSelectedListener(this);
        // The result arrives through showUsageOverview, which checks whether the activity is
        // finishing before touching views.
        TimerOverviewFetcher.fetch(this,this::showUsageOverview);

        setupAppList();
        setupCategoryList();
        Utility.logMessage("CalendarActivityV2");
        // Runs after startTimerButton is bound, because it changes that button's visibility.
        updateTimerLayout();
    }

    private void onStartTimerClicked(final View view){
        // With the separate scheduler app installed, nothing is started here; the user only sees a
        // dialog.
        if(TimerSettingsSheet.isSchedulerInstalled(view.getContext())) {
            TimerSettingsSheet.showNotRequiredDialog(this);
        }
        else{
            // setTimerEnabled writes the same lock status again and also starts the scheduler
            // task; the activity then closes.
            Utility.setTimerLockStatus(view.getContext().getApplicationContext(),true);
            TimerSettingsSheet.setTimerEnabled(view.getContext().getApplicationContext(),true);
            finish();
        }
    }

    private void onTotalTimeChangeClicked(final View view){
        Intent intent = new Intent(this,ManageScheduleActivity.class);
        copyProfileExtras(intent);
        startActivity(intent);
    }
    /**
     * Refreshes the button and padding, because the sheet may have changed the lock setting.
     */
    private void onSettingsDismissed(DialogInterface dialog){

        updateTimerLayout();
    }
    /**
     * Does nothing when the activity has no intent. A missing id extra (read as -1) falls back to
     * the last user's profile id. A missing name is looked up from whichever id was chosen, so the
     * new intent carries both extras.
     */
    private void copyProfileExtras(Intent intent){
        if(this.getIntent() != null){

            long profileId = this.getIntent().getLongExtra(CalendarPrfIdStr, -1);
            String profileName = this.getIntent().getStringExtra(CalendarPrfNameStr);

            if (profileId != -1) {
                intent.putExtra(CalendarPrfIdStr, profileId);
            }
            else{
                profileId = AppUtils.getProfileIdForUser(Utility.getLastUserId(this));
                intent.putExtra(CalendarPrfIdStr, profileId);
            }

            if(profileName != null){
                intent.putExtra(CalendarPrfNameStr,profileName);
            }
            else{
                intent.putExtra(CalendarPrfNameStr,AppUtils.getProfileName(profileId));
            }
        }
    }
    private void updateTimerLayout() {
        // The button is hidden only when both conditions hold; otherwise it is shown and
        // content_root gets the larger bottom padding.
        if (Utility.isTimerLockEnabled(this) && Utility.isLicensedCached(this)) {
            findViewById(R.id.content_root).setPadding(0,0,0,(int)getResources().getDimension(R.dimen.padding_medium));
            startTimerButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.content_root).setPadding(0,0,0,(int)getResources().getDimension(R.dimen.padding_xxlarge));
            startTimerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for TimerOverviewFetcher; every path returns null as the Kotlin Unit result. All
     * view work is skipped while the activity is finishing or restricted, and an empty array hides
     * the whole overview.
     */
    private Unit showUsageOverview(final TimerOverview[] days) {
        if (!isFinishing() && !this.isRestricted()) {
            if (days.length == 0) {
                findViewById(R.id.timer_usage_overview).setVisibility(View.GONE);

                return null;
            }

            findViewById(R.id.timer_usage_overview).setVisibility(View.VISIBLE);
            // Views are filled in reverse order, so days[0] goes to timer_day6 and days[6] to
            // timer_day0, and the array holds at most seven entries. With three entries, only
            // day6, day5 and day4 are made visible; the rest keep their layout visibility.
            View[] dayViews = new View[7];

            dayViews[0] = findViewById(R.id.timer_day6);
            dayViews[1] = findViewById(R.id.timer_day5);
            dayViews[2] = findViewById(R.id.timer_day4);
            dayViews[3] = findViewById(R.id.timer_day3);
            dayViews[4] = findViewById(R.id.timer_day2);
            dayViews[5] = findViewById(R.id.timer_day1);
            dayViews[6] = findViewById(R.id.timer_day0);

            for (int i = 0; i < days.length; i++) {
                dayViews[i].setVisibility(View.VISIBLE);

                TextView dayUsage = (TextView) dayViews[i].findViewById(R.id.day_usage);
                TextView dayText = (TextView) dayViews[i].findViewById(R.id.day_text);
                View dayBar = dayViews[i].findViewById(R.id.day_usage_bar);

                dayUsage.setText(days[i].getUsage());
                dayText.setText(days[i].getDayLabel());
                // The percentage is treated as density-independent pixels: 40 on a density of 2.0
                // gives an 80 px bar.
                dayBar.getLayoutParams().height = (int)(days[i].getPercentage() * getResources().getDisplayMetrics().density);
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_manage_settings:{

                TimerSettingsSheet timerSettingsSheet = new TimerSettingsSheet();
                // The sheet reports its dismissal back so that updateTimerLayout can reflect a
                // changed lock setting.
                timerSettingsSheet.setDismissListener(this::onSettingsDismissed);
		timerSettingsSheet.show(getSupportFragmentManager(), "");
                return true;
            }
            case R.id.menu_manage_profile:{
                Intent instnt = new Intent(this, TimeProfilesActivity.class);
                // CLEAR_TOP reuses an existing TimeProfilesActivity in the task and finishes the
                // activities above it, instead of stacking a new copy.
                instnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(instnt);
                return true;
            }
            case R.id.menu_backup:{
                startActivity(new Intent(this, CloudBackupActivity.class));

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Position 0 shows apps and position 1 shows categories; any other position leaves both lists
     * unchanged.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        int position = tab.getPosition();
        switch (position) {
            case 0: // app tab
                appList.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
                break;
            case 1: // category tab
                appList.setVisibility(View.GONE);
                categoryList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bottom sheet with three switches: the timer lock itself, showing usage, and showing a popup.
     * The usage and popup switches are enabled only while the lock switch is checked. Each setting
     * is read from Utility when the view is created and written back on each tap.
     */
    public static class TimerSettingsSheet extends BottomSheetDialogFragment {


        /**
         * Held only in memory, so a sheet that the system recreates has no listener.
         */
        private DialogInterface.OnDismissListener dismissListener;
	SwitchCompat enableLockSwitch;
	private SwitchCompat usageSwitch;
	private SwitchCompat popupSwitch;
	private ViewGroup usageLayout;
	private ViewGroup popupLayout;

	private void bindEnableSwitch(){

            enableLockSwitch.setOnClickListener(this::onEnableSwitchClicked);
        }

        /**
         * Stores the flag, then runs the start task for true or the stop task for false, each
         * given the application context.
         */
        public static void setTimerEnabled(Context context, boolean value){
            Utility.setTimerLockStatus(context, value);
            if (value) {
                new StartAppSchedulerTask(context.getApplicationContext()).execute(null, null, null);
            } else {
                new StopAppSchedulerTask(context.getApplicationContext()).execute(null, null, null);
            }

        }
        /**
         * Checks for the separate "com.dalnolor.scheduler" package; when it is present, callers
         * show the not-required dialog instead of enabling the timer.
         */
        public static boolean isSchedulerInstalled(Context context){

            return Utility.isPackageInstalled("com.dalnolor.scheduler", context.getApplicationContext());
        }
        /**
         * Any exception is logged rather than thrown. On the enable path, the usage and popup
         * switches take their enabled state from the lock switch's new checked state.
         */
        private void onEnableSwitchClicked(final View view){
            try {
                if(isSchedulerInstalled(view.getContext())) {
                    showNotRequiredDialog(requireActivity());
                    Utility.logMessageWithContext("/scheduler_uninstall_prompted", requireContext());
                }
                else{
                    boolean isEnabled = enableLockSwitch.isChecked();
                    // setTimerEnabled writes this same status again before it starts or stops the
                    // task.
                    Utility.setTimerLockStatus(view.getContext().getApplicationContext(), isEnabled);
                    setTimerEnabled(view.getContext().getApplicationContext(), isEnabled);
                    usageSwitch.setEnabled(isEnabled);
		    popupSwitch.setEnabled(isEnabled);

                    if (isEnabled ) {
                        Toast.makeText(view.getContext().getApplicationContext(), R.string.startTimerMsg, Toast.LENGTH_LONG).show();
                        Utility.logMessageWithContext("/AdvanceTimerEnabled",view.getContext().getApplicationContext());
                    } else {
                        Toast.makeText(view.getContext().getApplicationContext(), R.string.advancedTimerDisabledMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Utility.logError("addListenerTimerLockCBox::onClick","CalSetting",e);
            }
        }
	/**
	 * The dialog is built every time but shown only while the activity is neither finishing nor
	 * restricted. Its OK button just dismisses it and swallows any exception.
	 */
	public static void showNotRequiredDialog(Activity activity) {
            Dialog dlg = new AlertDialog.Builder(activity)
                    .setMessage(R.string.kpst_not_required)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {}
                            }
                        }
                    })
                    .create();
            if (!activity.isFinishing() && !activity.isRestricted()) {
                dlg.show();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.timer_settings_bottom_sheet, container, false);

            layout.findViewById(R.id.ok).setOnClickListener(this::onOkClicked);
            enableLockSwitch = (SwitchCompat)layout.findViewById(R.id.cBoxEnableTimerLock);
            // The lock switch starts from the stored status, and the two dependent switches are
            // enabled from it below.
            enableLockSwitch.setChecked(Utility.isTimerLockEnabled(layout.getContext().getApplicationContext()));
            usageLayout = (ViewGroup)layout.findViewById(R.id.timer_layout_usage_vg);
            usageSwitch = (SwitchCompat)layout.findViewById(R.id.timer_layout_cb_usage);

            popupLayout = (ViewGroup)layout.findViewById(R.id.timer_layout_popup_vg);
            popupSwitch = (SwitchCompat)layout.findViewById(R.id.timer_layout_cb_popup);

            usageSwitch.setChecked(Utility.isShowingTimerUsage(layout.getContext()));
	    usageSwitch.setEnabled(enableLockSwitch.isChecked());
            usageLayout.setOnClickListener(this::onUsageToggleClicked);

	    popupSwitch.setChecked(Utility.isShowingTimerPopup(layout.getContext()));
            popupSwitch.setEnabled(enableLockSwitch.isChecked());
            popupLayout.setOnClickListener(this::onPopupToggleClicked);
            popupLayout.setVisibility(View.VISIBLE);
            // Bound after the dependent switches are looked up, because the click handler enables
            // and disables them.
            bindEnableSwitch();
            return layout;
        }

	private void onOkClicked(View view) {
            dismiss();
        }

	/**
	 * Flips the stored value rather than reading the switch, then mirrors the result onto the
	 * switch; the click target is the surrounding layout.
	 */
	private void onUsageToggleClicked(View view) {
            boolean toggled = !Utility.isShowingTimerUsage(view.getContext());
            Utility.setSchedulerShowUsage(view.getContext(),toggled);
            usageSwitch.setChecked(toggled);
        }

	private void onPopupToggleClicked(View view) {
            toggleOverlayPermission();
        }

        /**
         * Without overlay permission, the tap opens the system permission screen for this package
         * with request code 9956 and leaves the popup setting unchanged. With permission, it flips
         * the stored value and mirrors it onto the switch.
         */
        private void toggleOverlayPermission() {
            if (!Settings.canDrawOverlays(requireContext())) {
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName()));
                startActivityForResult(permissionIntent, 9956);
            } else {
                boolean toggled = !Utility.isShowingTimerPopup(requireContext());

                Utility.setSchedulerShowPopup(requireContext(),toggled);

                popupSwitch.setChecked(toggled);
            }
        }

        public void setDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // the sheet may have been recreated by the system without a listener
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        @Override
        public int getTheme() {
            // Applies the app's bottom-sheet style to this dialog.
            return R.style.BottomSheetDialogTheme;
        }

    }

    /**
     * Extra key for the profile id, read from this activity's intent and copied onto each
     * ManageScheduleActivity intent.
     */
    private static final String CalendarPrfIdStr = "PrfId";
    /**
     * Extra key for the profile name, read and copied the same way as the id.
     */
    private static final String CalendarPrfNameStr = "PrfName";
}
