/*
 * Shows and edits one profile's weekly schedule for a single app or a launcher category. It has
 * two parts: a daily total-time limit for the chosen weekday, and a grid of half-hour blocked
 * slots for each day. onCreate finds the views, computes the column widths and reads the profile
 * and target from the intent, then calls bindSchedule, which sets the labels, loads the limit
 * through refreshTotalTime and builds the header and grid from dayDbList. Limits are written by
 * updating TimeProviderHelper URIs with empty ContentValues, while slot toggles and bulk select or
 * clear go through DayDB and DayDbList. profileId, targetPackage, categoryTitle and selectedDay
 * are shared state that these calls read, so they must be set before the binding methods run.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.backup.CloudBackupActivity;
import com.dalnolor.zentaza.scheduler.CustomScrollView;
import com.dalnolor.zentaza.scheduler.calendar.model.Day;
import com.dalnolor.zentaza.scheduler.calendar.model.DayDB;
import com.dalnolor.zentaza.scheduler.calendar.model.DayDbList;
import com.dalnolor.zentaza.scheduler.timeprofile.TimeProfilesActivity;
import com.dalnolor.zentaza.scheduler.usage_details.HelpDialogActivity;
import com.dalnolor.zentaza.view.TimePickerDialog;

import app.base.KidsLauncherActionBarActivity;
import app.insets.EdgeToEdgeHelper;
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import app.migrate.TimesDatabaseHelper;
import app.util2.AppUtils;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.model.Category;
import app.util2.SlotGridView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Registers itself as the weekday RadioGroup listener, so checking a day button changes
 * selectedDay and reloads that day's limit.
 */
public class ManageScheduleActivity extends KidsLauncherActionBarActivity implements RadioGroup.OnCheckedChangeListener {


    /**
     * Kept across rebuilds so buildHeader can remove the previous children before adding new ones.
     */
    private ViewGroup headerContainer;
    /**
     * Kept across rebuilds so buildGrid can clear the old label column and grid before building
     * them again.
     */
    private ViewGroup contentContainer;


    /**
     * Comes from the PrfId extra and is 0 when that extra is absent.
     */
    private long profileId;

    private RadioGroup dayGroup;
    private TextView appTitle;
    private TextView appSubtitle;
    private CustomScrollView scrollView;
    private ImageView appIcon;
    private String title;

    /**
     * Pixel widths computed once in onCreate; buildHeader and buildGrid use them, so they must be
     * set before the first bind.
     */
    private int timeColumnWidth;
    private int contentWidth;
    private int cellWidth;
    private int screenWidth;
    /**
     * Holds one DayDB per day column; header cells and grid rows are indexed by its positions, and
     * it is saved across configuration changes.
     */
    private DayDbList dayDbList;
    /**
     * The 48 half-hour slots shared by every instance; index i is row i of the label column and
     * slot i of each day, so scrollToCurrentHour finds hour h at index h * 2.
     */
    private static final ArrayList<Day.TimeSlot> timeSlots = new ArrayList<>();

    static {
        Day.TimeSlot timeSlotfirst;
        Day.TimeSlot timeSlotLast;
        // The loop counter advances inside the body, so each pass adds two slots, e.g. for i = 0
        // it adds 0:00-0:30 and 0:30-1:00.
        for (int i = 0; i < 24; ) {
            timeSlotfirst = new Day.TimeSlot();
            timeSlotfirst.startHour = i;
            timeSlotfirst.startMinute = 0;
            timeSlotfirst.endHour = i;
            timeSlotfirst.endMinute = 30;

            timeSlotLast = new Day.TimeSlot();
            timeSlotLast.startHour = i;
            timeSlotLast.startMinute = 30;
            // The pre-increment both advances the loop and detects the final hour; for i = 23 the
            // second slot becomes 23:30-23:59 and stays within the same day instead of ending at
            // 24:00.
            if (++i == 24) {
                timeSlotLast.endHour = i - 1;
            } else {
                timeSlotLast.endHour = i;
            }
            // Only the last slot ends at minute 59; every other second-half slot ends on the next
            // whole hour.
            timeSlotLast.endMinute = i == 24 ? 59 : 0;
            timeSlots.add(timeSlotfirst);
            timeSlots.add(timeSlotLast);
        }

    }


    /**
     * Pairs of description and image resources; showHelp unpacks them into two parallel arrays in
     * this order.
     */
    private static final ArrayList<TimeProfilesActivity.HelpItem> helpItems = new ArrayList<>();

    static {
        helpItems.add(new TimeProfilesActivity.HelpItem(R.string.help_allow_icon, R.drawable.primary_button));
        helpItems.add(new TimeProfilesActivity.HelpItem(R.string.help_block_icon, R.drawable.calendar_red));
        helpItems.add(new TimeProfilesActivity.HelpItem(R.string.help_change_app, R.drawable.ic_drawer));
    }

    /**
     * Null while editing an app; once selectCategory sets it, every limit URI switches to its
     * category variant and the DayDB calls receive it.
     */
    private String categoryTitle;
    /**
     * The latest time-limit dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private Dialog dialog;
    private String profileName;
    /**
     * In app mode this is the package name; in category mode bindSchedule copies the category id
     * string into it, and the category URIs use it as the category key.
     */
    private String targetPackage;
    private ProgressDialog pd;
    private TextView totalTimeValue;
    /**
     * 23:59 is the value showTotalTime shows as unrestricted, and refreshTotalTime falls back to
     * it when the provider returns no row.
     */
    private int selectedHour = 23;
    private int selectedMinute = 59;
    /**
     * Filled from the provider's AppId column by refreshTotalTime, and later passed to the
     * select-all task, so that task uses the id read for the current target.
     */
    private int appId = -1;
    private int defaultHour = 23;
    private int defaultMinute = 59;
    private int defaultAppId = -1;
    /**
     * Weekday index 0 to 6, matching the radio button tags, where 0 is the day
     * Calendar.DAY_OF_WEEK reports as 1.
     */
    private int selectedDay = 0;
    /**
     * The picker of the open limit dialog, set only after the user moves it, so the copy-to-all
     * button can read the current time without confirming.
     */
    private TimePicker timePicker;
    /**
     * Forces bindSchedule to reload the day list from the database instead of keeping a list
     * restored from saved state.
     */
    private boolean reloadRequired;
    private TextView limitSubtitle;
    private TextView blockSubtitle;
    private View scrollIndicator;

    /**
     * App mode is bindSchedule with no category.
     */
    private void bindApp(Bundle savedInstanceState, String app) {
        bindSchedule(savedInstanceState, app, null);
    }

    private void bindSchedule(Bundle savedInstanceState, String app, String category) {

        // Writing the name back into the intent keeps AppName in step with the current target, and
        // reading it back makes targetPackage equal to app.
        getIntent().putExtra("AppName", app);
        targetPackage = getIntent().getStringExtra("AppName");
        if (category == null) {
            if (targetPackage == null) {
                targetPackage = "com.dalnolor.zentaza";
            }

            // The URI itself carries the profile and name, so the update sends no values; a
            // failing provider is only logged, and the screen still binds.
            Uri profileAppUri = TimeProviderHelper.namedUri(profileId, app, "com.dalnolor.zentaza");
            try {
                this.getContentResolver().update(profileAppUri, new ContentValues(), null, null);

            } catch (Exception ex) {
                AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", ex);
            }
            // Label and icon come from the package manager; a package that is not installed falls
            // back to its own name and a hidden icon.
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = null;
            String applicationName = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(targetPackage, 0);
                // The launcher's own package gets the device timer string instead of its
                // application label.
                applicationName = targetPackage.equals(this.getPackageName())
                        ? getString(R.string.timer_device_name)
                        : packageManager.getApplicationLabel(applicationInfo).toString();
                title = String.format("%s - %s", profileName, applicationName);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // On this path title is not reassigned, so setTitle below shows whatever title
                // held before.
                applicationName = targetPackage;
            }

            setTitle(title);

            // applicationName is never null here, because it holds either the label or
            // targetPackage.
            String appNameLowerCase = applicationName.toLowerCase(Locale.getDefault());
            blockSubtitle.setText(getString(R.string.timer_block_schedule_subtitle, appNameLowerCase));
            limitSubtitle.setText(getString(R.string.timer_limit_daily_subtitle, appNameLowerCase));
            appIcon.setVisibility(View.VISIBLE);
            appTitle.setText(applicationName);
            appSubtitle.setText(profileName);

            try {
                Drawable ico = packageManager.getApplicationIcon(targetPackage);
                appIcon.setImageDrawable(ico);
            } catch (PackageManager.NameNotFoundException e) {
                appIcon.setVisibility(View.GONE);
            }
        } else {
            // Category mode shows the category text in both subtitles and the header and hides the
            // icon, since there is no package to load one from.
            blockSubtitle.setText(getString(R.string.timer_block_schedule_subtitle, category));
            limitSubtitle.setText(getString(R.string.timer_limit_daily_subtitle, category));

            appIcon.setVisibility(View.GONE);
            appTitle.setText(category);
            appSubtitle.setText(profileName);
            setTitle(category);
        }

        // Runs before the grid is built so the limit view and its click handlers match the current
        // target and selectedDay.
        refreshTotalTime();
        // A list saved by onSaveInstanceState takes the place of a database read after a
        // configuration change.
        if (savedInstanceState != null) {
            dayDbList = (DayDbList) savedInstanceState.getSerializable("ROTATION_TIMESLOTS");
        }

        // Reloads when nothing was restored, or when the caller forced it, as selectCategory does
        // after changing the target; the flag is cleared so later binds can reuse the list.
        if (dayDbList == null || reloadRequired) {
            dayDbList = new DayDbList();
            dayDbList.initDefault(this, profileId, targetPackage, category);
            reloadRequired = false;
        }
        buildHeader();
        buildGrid();
        // Posted so the scroll runs after the new grid has been laid out and row positions are
        // known.
        scrollView.post(() -> ManageScheduleActivity.this.scrollToCurrentHour());


        // The block options button opens a popup whose items are handled by onOptionsItemSelected.
        View btnBlockOptions = findViewById(R.id.block_options);
        btnBlockOptions.setOnClickListener(view -> ManageScheduleActivity.this.showBlockMenu(btnBlockOptions, view));
    }

    /**
     * Looks up the category by id and re-binds the screen with its title. If no category matches,
     * the id itself is used as the title.
     */
    private void selectCategory(String initialCategory) {
        // The loop does not stop at the first hit, so if several categories have the same id, the
        // last one wins.
        Category category = null;
        for (Category c: GlobalDataHolder.getInstance(this).getLauncher().getCategories()) {
            if (String.valueOf(c.getId()).equals(initialCategory)) {
                category = c;
            }
        }
        // With no match the raw id is shown as the title, e.g. "42".
        if (category == null) {
            this.categoryTitle = initialCategory;
        } else {
            this.categoryTitle = category.getName();
        }
        // Records the category under the profile through the provider, in the same way
        // bindSchedule does for an app.
        Uri profileCatUri = TimeProviderHelper.categoryNamedUri(profileId, initialCategory, "com.dalnolor.zentaza");
        try {
            this.getContentResolver().update(profileCatUri, new ContentValues(), null, null);
        } catch (Exception ex) {
            AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", ex);
        }
        setTitle(categoryTitle);

        // Set so bindSchedule discards any list it already loaded and reads the category's slots.
        reloadRequired = true;
        bindSchedule(null, initialCategory, categoryTitle);
    }

    /**
     * Loads the daily limit for selectedDay and the current target from the provider, shows it,
     * and rebinds the click handlers that open the limit dialog.
     */
    private void refreshTotalTime() {

        // Looked up on every call, because onCheckedChanged can run before bindSchedule.
        totalTimeValue = (TextView) findViewById(R.id.main_total_time_value);
        String[] columns = new String[]{"TotalTimeHours", "TotalTimeMinutes", "AppId"};

        Uri profileDayUri;
        // App mode queries the app URI; category mode queries the category URI with targetPackage
        // holding the category id.
        if (categoryTitle == null) {
            if (targetPackage != null && targetPackage.equals(this.getPackageName())) {
                // For the launcher's own package, ensureZentazaApp runs before the query so the
                // provider has an entry for it.
                TimesDatabaseHelper.ensureZentazaApp(getApplicationContext());
            }
            profileDayUri = TimeProviderHelper.appUri(profileId, targetPackage, selectedDay);
        } else {
            profileDayUri = TimeProviderHelper.categoryUri(profileId, targetPackage, selectedDay);
        }

        // The cursor is closed in finally, whether or not the query fails.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(profileDayUri, columns, null, null, null);
            // Only the first row is read, and columns are found by name, so column order in the
            // provider does not matter.
            if (cursor != null && cursor.moveToFirst()) {
                selectedHour = cursor.getInt(cursor.getColumnIndex("TotalTimeHours"));
                selectedMinute = cursor.getInt(cursor.getColumnIndex("TotalTimeMinutes"));
                appId = cursor.getInt(cursor.getColumnIndex("AppId"));
            } else {
                // No row means no stored limit, so the 23:59 unrestricted default and appId -1 are
                // used.
                selectedHour = defaultHour;
                selectedMinute = defaultMinute;
                appId = defaultAppId;
            }
        } catch (Exception ex) {
            // On a provider error the previous selected values are kept and still shown below.
            AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Shows whichever values ended up selected, either read from the provider or the defaults.
        showTotalTime(selectedHour, selectedMinute);

        // The value text and the change button open the same dialog; setting the listener again on
        // each call replaces the previous one, so there are no duplicates.
        for (final View view : new View[]{totalTimeValue, findViewById(R.id.main_total_time_change)}) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared for each new dialog, so the copy button never reads a picker left
                    // over from a previous dialog.
                    timePicker = null;
                    TimePickerDialog dialog = new TimePickerDialog(ManageScheduleActivity.this, new TimePickerDialog.TimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int h, int m) {
                            selectedHour = h;
                            selectedMinute = m;


                            showTotalTime(selectedHour, selectedMinute);
                            Uri profileDayUri;

                            // The same app or category choice as in the query; the time and day
                            // are encoded in the URI.
                            if (categoryTitle == null) {
                                profileDayUri = TimeProviderHelper.appTimeOfDayUri(profileId, targetPackage, selectedHour, selectedMinute, selectedDay);
                            } else {
                                profileDayUri = TimeProviderHelper.categoryTimeUri(profileId, targetPackage, selectedHour, selectedMinute, selectedDay);
                            }
                            try {
                                getContentResolver().update(profileDayUri, new ContentValues(), null, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", ex);
                            }
                        }
                        }, selectedHour, selectedMinute, true) {
                        // Records the live picker on each change, so the neutral button can use
                        // the values shown even though it does not go through onTimeSet.
                        @Override
                        public void onTimeChanged(TimePicker view, int hour, int minute) {
                            super.onTimeChanged(view, hour, minute);
                            timePicker = view;
                        }
                    };
                    // The neutral button applies the time to all seven days; if the picker was
                    // never moved, the values from before the dialog opened are used.
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.calendar_copy_day_limit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (timePicker != null) {
                                selectedHour = timePicker.getCurrentHour();
                                selectedMinute = timePicker.getCurrentMinute();
                            }
                            showTotalTime(selectedHour, selectedMinute);

                            // Apply the same limit to every day of the week
                            Uri profileDayUri;
                            for (int i = 0; i < 7; i++) {
                                if (categoryTitle == null) {
                                    profileDayUri = TimeProviderHelper.appTimeOfDayUri(profileId, targetPackage, selectedHour, selectedMinute, i);
                                } else {
                                    profileDayUri = TimeProviderHelper.categoryTimeUri(profileId, targetPackage, selectedHour, selectedMinute, i);
                                }
                                try {
                                    getContentResolver().update(profileDayUri, new ContentValues(), null, null);
                                } catch (Exception ex) {
                                    AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", ex);
                                }
                            }
                        }
                    });
                    // Stored in the field so onDestroy can dismiss it.
                    ManageScheduleActivity.this.dialog = dialog;
                    dialog.show();
                    // The negative button can only be looked up after show() creates the dialog's
                    // views; it is hidden so only set and copy remain.
                    View negativeButton = dialog.getWindow().findViewById(android.R.id.button2);
                    if (negativeButton != null) {
                        negativeButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing while finishing, and ignores any failure, such as the grid not existing yet.
     */
    private void scrollToCurrentHour() {
        if (!isFinishing()) {
            try {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // Child 0 of the content container is the time-label column added first by
                // buildGrid.
                ViewGroup content = (ViewGroup) contentContainer.getChildAt(0);
                // Each hour has two half-hour rows, e.g. at 14:10 the hour is 14 and child 28 is
                // the 14:00 row, whose top becomes the scroll position.
                View hourRow = content.getChildAt(hour * 2);
                scrollView.scrollTo(0, hourRow.getTop());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lets popup menu items reuse the same switch as the options menu.
     */
    private boolean handleMenuItem(MenuItem item) {
        return ManageScheduleActivity.this.onOptionsItemSelected(item);
    }

    private void showBlockMenu(View btnBlockOptions, View view) {
        // The popup is anchored to the block options button.
        PopupMenu menu = new PopupMenu(view.getContext(), btnBlockOptions);
        menu.getMenuInflater().inflate(R.menu.block_schedule_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> ManageScheduleActivity.this.handleMenuItem(item));
        menu.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's tag is its weekday index as a string.
        View rb = group.findViewById(checkedId);
        // e.g. tag "3" makes selectedDay 3, then the limit for that day is reloaded.
        selectedDay = Integer.valueOf((String) rb.getTag());
        refreshTotalTime();
    }

    /**
     * Scrolls by two cell heights, which is one hour of slots.
     */
    private void scrollUp(View btnScrollUp) {
        scrollView.smoothScrollBy(
                0,
                -(int) (getResources().getDimension(R.dimen.cell_height) * 2));
    }

    private void scrollDown(View btnScrollDown) {
        scrollView.smoothScrollBy(
                0,
                (int) (getResources().getDimension(R.dimen.cell_height) * 2));
    }

    /**
     * Formats the limit with two-character padded numbers, so single digits have a leading space.
     */
    private void showTotalTime(int hour, int minutes) {
        // 23:59 is the sentinel for no limit.
        if (hour == 23 && minutes == 59) {
            totalTimeValue.setText(R.string.timer_unrestricted);
        } else if (hour == 0 && minutes > 0) {

            // Examples: 0h45 gives "45m", 2h00 gives " 2h".
            totalTimeValue.setText(String.format("%2dm", minutes));
        } else if (hour > 0 && minutes == 0) {

            totalTimeValue.setText(String.format("%2dh", hour));
        } else {
            // Mixed values and 0h00 land here, e.g. 1h30 gives " 1h30m" and 0h00 gives " 0h 0m".
            totalTimeValue.setText(String.format("%2dh%2dm", hour, minutes));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_schedule);


        // Applies window insets to the content frame view.
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.content_frame);


        dayGroup = (RadioGroup) findViewById(R.id.daily_timer_days);
        dayGroup.setOnCheckedChangeListener(this);

        // Checks today's button before the widths and profile are set; checking it fires
        // onCheckedChanged, which sets selectedDay and runs refreshTotalTime straight away.
        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives the 0 to 6 tag, e.g.
            // Calendar.MONDAY (2) selects tag "1".
            RadioButton rb = (RadioButton) dayGroup.findViewWithTag(String.valueOf(day - 1));
            rb.setChecked(true);
        } catch (Exception ex) {
            AppUtils.logException("Error selecting default day", "CalendarActivity", ex);
        }

        // getShortWeekdays is indexed by the Calendar day constants, so index 0 is not used and
        // indices 1 to 7 give the seven days.
        String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        blockSubtitle = (TextView) findViewById(R.id.block_schedule_subtitle);
        limitSubtitle = (TextView) findViewById(R.id.timer_limit_subtitle);
        appTitle = (TextView) findViewById(R.id.timer_app_title);
        appSubtitle = (TextView) findViewById(R.id.timer_app_subtitle);
        appIcon = (ImageView) findViewById(R.id.icon);

        scrollView = (CustomScrollView) findViewById(R.id.main_scrollview);
        scrollIndicator = findViewById(R.id.scroll_indicator);

        findViewById(R.id.scrollUp).setOnClickListener(view -> ManageScheduleActivity.this.scrollUp(view));
        findViewById(R.id.scrollDown).setOnClickListener(view -> ManageScheduleActivity.this.scrollDown(view));

        // Example: with a 1080 px screen and padding_small of 16 px, the time column is 108, the
        // content is 1080 - 108 - 32 = 940, and each cell is 940 / 8 = 117 after integer division.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        timeColumnWidth = (int) (screenWidth * .1);
        contentWidth = screenWidth - timeColumnWidth -
                (int) (2 * getResources().getDimension(R.dimen.padding_small));
        // The content width is split into eight equal cells.
        cellWidth = contentWidth / 8;

        // Each button gets the first letter of its locale's short weekday name, in upper case, and
        // tag i - 1 maps Calendar day i to its button.
        for (int i = 1; i < weekDays.length; i++) {
            RadioButton rb = (RadioButton) dayGroup.findViewWithTag(String.valueOf(i - 1));
            rb.setText(String.valueOf(weekDays[i].toUpperCase().charAt(0)));
        }

        final ViewGroup nestedRoot = (ViewGroup) findViewById(R.id.nested_root);
        final ViewGroup blockScheduleRoot = findViewById(R.id.block_schedule_root);
        // Sizing has to wait until nestedRoot has been measured.
        ViewTreeObserver vto = nestedRoot.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with a height of 0 are ignored; the first real height sizes the
                // schedule once, and the listener then removes itself so it does not run again.
                if (nestedRoot.getHeight() > 0) {
                    nestedRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int keyline4 = (int) getResources().getDimension(R.dimen.keyline_4);
                    ViewGroup.LayoutParams layoutParams = blockScheduleRoot.getLayoutParams();
                    // The block schedule fills the nested root minus a keyline_4 margin at top and
                    // bottom.
                    layoutParams.height = nestedRoot.getHeight() - (2 * keyline4);
                    blockScheduleRoot.setLayoutParams(layoutParams);
                }
            }
        });

        // Must be read before bindSchedule, because every URI and list call it triggers uses
        // profileId and profileName.
        profileId = getIntent().getLongExtra("PrfId", 0);
        profileName = getIntent().getStringExtra("PrfName");



        // With neither a profile id nor a name, the default profile name is shown.
        if (profileName == null && profileId == 0) {
            profileName = getString(R.string.default_profile_name);
        }
        // -22 is the value that means no category extra was passed, in which case the app named by
        // AppName is bound.
        long categoryId = getIntent().getLongExtra("PrfCatId", -22);
        if (categoryId != -22) {
            // Binds first with the id as both name and category, then selectCategory resolves the
            // name, sets categoryTitle and binds again with a forced reload.
            bindSchedule(savedInstanceState, String.valueOf(categoryId), String.valueOf(categoryId));
            selectCategory(String.valueOf(categoryId));
        } else {
            // A missing AppName makes bindSchedule use the launcher's own package.
            String app = getIntent().getStringExtra("AppName");
            bindApp(savedInstanceState, app);
        }

        // Looks up the platform action bar title view by its resource name; the marquee is only
        // applied when that view exists in this window.
        int titleId = android.content.res.Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) getWindow().findViewById(titleId);
        if (abTitle != null) {
            abTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            abTitle.setSelected(true);
        }

        // Called with the application context on each creation.
        AppUtils.isFirstTimeCalActivity(getApplicationContext());
        Utility.logEvent("ManageSchedule");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_selectall:

                // Selecting all slots runs off the main thread behind a progress dialog, then
                // reloads and redraws on the main thread.
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Uses appId as last read by refreshTotalTime, together with categoryTitle
                        // for category mode.
                        dayDbList.addTimeSlotDBMultiple(ManageScheduleActivity.this, profileId, appId, categoryTitle);
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // Onwards, the limit is reread, the list replaced by a fresh database
                        // read, and the grid rebuilt; the header is left alone because the days do
                        // not change.
                        refreshTotalTime();
                        dayDbList = new DayDbList();
                        dayDbList.initDefault(ManageScheduleActivity.this, profileId, targetPackage, categoryTitle);

                        buildGrid();

                        pd.dismiss();
                    }

                    @Override
                    protected void onPreExecute() {
                        // Shown before the background work starts and kept in pd so onPostExecute
                        // can dismiss it.
                        pd = ProgressDialog.show(ManageScheduleActivity.this, "Selecting", "Selecting", true);

                    }
                };
                task.execute();
                return true;
            // Clearing asks for confirmation first.
            case R.id.menu_deselectall:
                confirmClearTimeSlots();
                return true;
            case R.id.menu_backup:
                intent = new Intent(this, CloudBackupActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_help:
                showHelp();
                return true;
            case R.id.menu_manage_profile:
                intent = new Intent(this, TimeProfilesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void confirmClearTimeSlots() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageScheduleActivity.this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.confirmation));
        alertDialog.setMessage(getString(R.string.msg_clear_timeslots));
        // Not cancelable, so only the OK or Cancel button closes it.
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the target's slots, then rereads the limit and list and rebuilds
                        // the grid, as select-all does.
                        dayDbList.clearAll(ManageScheduleActivity.this, profileId, targetPackage, categoryTitle);
                        refreshTotalTime();
                        dayDbList = new DayDbList();
                        dayDbList.initDefault(ManageScheduleActivity.this, profileId, targetPackage, categoryTitle);
                        buildGrid();
                    }
                });
        // Cancel leaves everything unchanged.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses a dialog still held at destroy and drops the reference. Errors from
            // dismissing are ignored.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that bindSchedule reads, so the edited slots survive recreation
        // without a database read.
        outState.putSerializable("ROTATION_TIMESLOTS", dayDbList);
    }

    /**
     * Builds the day header row: a blank spacer as wide as the time column, one cell per day, and
     * a filler that takes up the rest of the row.
     */
    private void buildHeader() {
        // Clears the old header before it is rebuilt; on the first call the field is still null.
        if (headerContainer != null) {
            headerContainer.removeAllViews();
        }

        headerContainer = findViewById(R.id.main_vg_header);
        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);

        // The spacer keeps each day letter above its grid column.
        View headerLabel = new View(this);
        headerLabel.setLayoutParams(new LinearLayout.LayoutParams(timeColumnWidth, headerHeight));
        headerContainer.addView(headerLabel);

        for (int i = 0; i < dayDbList.size(); i++) {

            Day dayDb = dayDbList.get(i);
            View header = LayoutInflater.from(this).inflate(R.layout.calendar_day_item, null, false);
            TextView tv = (TextView) header.findViewById(android.R.id.text1);
            // Shows only the first character of the day's label.
            tv.setText(String.valueOf(dayDb.getLabel().charAt(0)));
            header.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, headerHeight));
            headerContainer.addView(header);
        }

        View sep = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        sep.setLayoutParams(lp);
        headerContainer.addView(sep);
    }

    /*
     make 48 x n cells,  (n = number of days)
     Wrap cell 'views' (ie containerViewGroups) containing - 48 cell views
     Use checked onclickListener, tie to day and timeSlot
    */
    private void buildGrid() {

        // One cell height is shared by the label column, the grid callbacks and the container
        // sizes.
        final int cellHeight = (int) getResources().getDimension(R.dimen.cell_height);
        // Clears the previous label column, grid and border before rebuilding, so repeated calls
        // do not stack copies.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }

        contentContainer = findViewById(R.id.main_vg_content);

        // Time labels column
        LinearLayout columnLabels;
        LinearLayout.LayoutParams params;
        // 48 rows, so each column is 48 cell heights tall.
        int numCells = timeSlots.size();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cellHeight * numCells);
        columnLabels = new LinearLayout(this);
        columnLabels.setOrientation(LinearLayout.VERTICAL);
        columnLabels.setLayoutParams(params);

        // One label view per slot, so label rows line up with grid rows; half-hour rows stay
        // blank.
        for (int slot = 0; slot < numCells; slot++) {

            Day.TimeSlot timeSlot = timeSlots.get(slot);
            TextView hourLabel = new TextView(this);
            hourLabel.setTextColor(getResources().getColor(R.color.main_text_color));
            hourLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_text_size));
            hourLabel.setGravity(Gravity.CENTER);
            hourLabel.setLayoutParams(new LinearLayout.LayoutParams(timeColumnWidth, cellHeight));

            // Only need to render hour label once for each hour
            if (timeSlot.startMinute == 0) {
                // Converts to a 12-hour clock: hour 0 becomes 12 AM, 12 stays 12 PM, and 13
                // becomes 1 PM.
                String sign = "AM";
                int hour = timeSlot.startHour;
                if (hour >= 12) {
                    sign = "PM";
                }
                if (hour == 0 || hour == 12) {
                    hour = 12;
                } else if (hour > 12) {
                    hour -= 12;
                }

                // The hour is shown bold and large, with AM or PM on a smaller line below it.
                hourLabel.setText(Html.fromHtml("<b><big>" + String.format("%2d", hour) + "</big></b><br><small>" + sign + "</small>"));
            }

            columnLabels.addView(hourLabel);
        }

        // Added first, so it is child 0, which scrollToCurrentHour relies on.
        contentContainer.addView(columnLabels);

        // The Slot cells
        for (int n = 0; n < dayDbList.size(); n++) {

            final DayDB dayDb = dayDbList.get(n);
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                    cellWidth,
                    cellHeight * numCells);
            LinearLayout cellContainer = new LinearLayout(this);
            cellContainer.setOrientation(LinearLayout.VERTICAL);
            cellContainer.setLayoutParams(columnParams);

            // Set checked state for each cell
            for (int slot = 0; slot < numCells; slot++) {

                final Day.TimeSlot timeSlot = timeSlots.get(slot);
                View cell = new View(this);
                cell.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
                if (dayDb.getTimeSlots().contains(timeSlot)) {
                    cell.setBackgroundResource(0);
                } else {
                    cell.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

                cell.setOnClickListener(new SlotClickListener(dayDb, timeSlot));
                cellContainer.addView(cell);
            }
        }

        // The grid view draws every cell itself and asks these callbacks for sizes, colors and
        // clicks; row is used as the day index and column as the slot index.
        SlotGridView contentTableLayout = new SlotGridView(this);
        contentTableLayout.setAdapter(new SlotGridView.SlotGridCallbacks() {

            @Override
            public int getCellHeight() {
                return cellHeight;
            }

            @Override
            public void onCellClicked(int row, int column) {
                // Ignores touches outside the day list or slot range.
                if (row >= dayDbList.size() || column >= timeSlots.size()) {
                    return;
                }

                DayDB dayDb = dayDbList.get(row);
                Day.TimeSlot timeSlot = timeSlots.get(column);
                // Toggles the slot: one already in the day's set is removed, otherwise it is
                // added, and the change goes through DayDB with categoryTitle.
                if (dayDb.getTimeSlots().contains(timeSlot)) {
                    dayDb.removeTimeSlotDB(ManageScheduleActivity.this, timeSlot,  categoryTitle);
                } else {
                    dayDb.addTimeSlotDB(ManageScheduleActivity.this, timeSlot, categoryTitle);
                }

                // Redraws only the touched cell, which then picks up its new color from
                // getCellColor.
                contentTableLayout.invalidateCell(row, column);
            }

            @Override
            public int getCellColor(int row, int column) {
                // The color is read from the live set on every draw, so it follows toggles without
                // rebuilding the grid.
                DayDB dayDb = dayDbList.get(row);
                Day.TimeSlot timeSlot = timeSlots.get(column);

                // A slot in the day's set gets an opaque color; all other slots get a translucent
                // one.
                if (dayDb.getTimeSlots().contains(timeSlot)) {
                    return 0xFFFF3D00;
                }
                // TODO Use resources
                return 0x30000000;

            }

            @Override
            public int getCellWidth() {
                return cellWidth;
            }

        });

        // Sized to one cell width per day and one cell height per slot.
        contentContainer.addView(contentTableLayout, new ViewGroup.LayoutParams(cellWidth * dayDbList.size(), cellHeight * numCells));

        View contentBorder = new View(this);
        contentBorder.setBackgroundColor(getResources().getColor(R.color.main_slot_header_color));
        contentBorder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Scroll padding and the indicator width follow cellWidth, so they keep one column's width
        // when the screen size changes.
        scrollView.setScrollPadding(cellWidth);
        ViewGroup.LayoutParams scrollIndicatorParams = scrollIndicator.getLayoutParams();
        scrollIndicatorParams.width = cellWidth;
        scrollIndicator.setLayoutParams(scrollIndicatorParams);
        contentContainer.addView(contentBorder);
    }

    /**
     * Toggles one slot of one day when a cell view is clicked, updating the cell background before
     * the database call.
     */
    private class SlotClickListener implements View.OnClickListener {
        private DayDB dayDb;
        private Day.TimeSlot slot;

        public SlotClickListener(DayDB dayDb, Day.TimeSlot slot) {
            this.dayDb = dayDb;
            this.slot = slot;
        }

        @Override
        public void onClick(View cell) {
            // Membership is tested with List.contains, so it depends on how Day.TimeSlot
            // implements equals.
            if (dayDb.getTimeSlots().contains(slot)) {
                cell.setBackgroundResource(R.drawable.cell_bg_green);
                dayDb.removeTimeSlotDB(ManageScheduleActivity.this, slot, categoryTitle);
            } else {
                cell.setBackgroundResource(R.drawable.cell_bg_selected);
                dayDb.addTimeSlotDB(ManageScheduleActivity.this, slot, categoryTitle);
            }
        }
    }

    /**
     * Passes the help items to the help screen as two parallel arrays, where index i of both
     * arrays describes the same item.
     */
    private void showHelp() {

        Intent intent = new Intent(this, HelpDialogActivity.class);

        int[] descriptions = new int[helpItems.size()];
        int[] imageRes = new int[helpItems.size()];
        TimeProfilesActivity.HelpItem item;
        for (int i = 0; i < helpItems.size(); i++) {
            item = helpItems.get(i);
            descriptions[i] = item.descriptionRes;
            imageRes[i] = item.imageRes;
        }

        intent.putExtra("EXTRA_DESCRIPTIONS", descriptions);
        intent.putExtra("EXTRA_IMAGE_RESOURCES", imageRes);

        startActivity(intent);
    }
}
