/*
 * Builds a weekly schedule screen for one profile: a header row of day labels above a grid of 48
 * half-hour slots per day for the chosen app, category or the device itself, plus a total-time
 * limit for the selected weekday. A selection comes from the intent extras or from the navigation
 * drawer (app list, category list, device tab) and goes into applyProfile. applyProfile sends an
 * update to a TimeProviderHelper URI, refreshes the total time, loads or reuses the DayDbList, and
 * then rebuilds the header and the grid. The fields categoryName, appPackage and selectedDay are
 * shared by every query and update: a null categoryName selects app URIs, and any other value
 * selects category URIs.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.scheduler.CustomScrollView;
import com.dalnolor.zentaza.scheduler.calendar.model.Day.TimeSlot;
import com.dalnolor.zentaza.scheduler.calendar.model.DayDB;
import com.dalnolor.zentaza.scheduler.calendar.model.DayDbList;
import com.dalnolor.zentaza.scheduler.timeprofile.TimeProfilesActivity.HelpItem;
import com.dalnolor.zentaza.scheduler.usage_details.HelpDialogActivity;
import com.dalnolor.zentaza.view.TimePickerDialog;
import com.dalnolor.zentaza.view.TimePickerDialog.OnTimeSetListener;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.util2.AppListAdapter;
import app.util2.AppUtils;
import app.util2.Category2;
import app.util2.CategoryListAdapter;
import app.util2.SlotGridView;
import app.util2.SlotGridView.SlotGridCallbacks;

import app.base.KidsLauncherActionBarActivity;

import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import app.migrate.TimesDatabaseHelper;

/**
 * Weekly schedule screen for one profile: a grid of half-hour slots per day for the selected app
 * or category, plus a daily total-time limit, all read and written through TimeProviderHelper content
 * URIs.
 */
public class CalendarActivityOld extends KidsLauncherActionBarActivity implements OnCheckedChangeListener {

    /**
     * Default Values
     */

    private static final ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    /**
     * Filled by the static initializer with three description/image pairs; showHelp turns them
     * into two parallel int arrays.
     */
    private static final ArrayList<HelpItem> helpItems = new ArrayList<>();
    /**
     * Views
     */
    private ViewGroup headerContainer;
    /**
     * Rebuilt on each applyProfile; buildGrid empties this container first, so repeated selections
     * do not stack grids.
     */
    private ViewGroup contentContainer;
    /**
     * Its radio buttons carry string tags "0" to "6"; onCheckedChanged parses the tag into
     * selectedDay.
     */
    private RadioGroup dayGroup;
    private TextView totalTimeValue;
    private LinearLayout totalTimeLayout;
    private CustomScrollView scrollView;

    private View scrollIndicator;
    private TextView scrollIndicatorText;

    /**
     * Computed once in onCreate. The time column takes 10% of the screen and the rest is split
     * into eight equal columns. For example, 1080px gives timeColumnWidth 108, contentWidth 972
     * and dayColumnWidth 121 after integer truncation.
     */
    private int screenWidth;
    private int timeColumnWidth;
    private int contentWidth;
    private int dayColumnWidth;


    /**
     * Saved in onSaveInstanceState and restored in applyProfile. It is replaced by a fresh list
     * whenever it is null or needsReload is set.
     */
    private DayDbList days;
    /**
     * Defaults to 0 when the intent has no "PrfId" extra.
     */
    private long profileId;
    private String profileName;
    /**
     * In app mode this holds a package name. After a category selection it holds the category id,
     * because onCategorySelected passes the id through applyProfile's appName argument.
     */
    private String appPackage;
    private String windowTitle;

    /**
     * Fallback limit used when the total-time query returns no row: 23:59 and app id -1.
     */
    private int defaultHours = 23;
    private int defaultMinutes = 59;
    private int defaultAppId = -1;

    /**
     * The limit currently shown. It is overwritten by refreshTotalTime and by both time-picker
     * callbacks.
     */
    private int totalHours = 23;
    private int totalMinutes = 59;
    private int appId = -1;

    /**
     * A 0-based weekday index taken from the radio tag. It is passed as the day argument of every
     * total-time URI.
     */
    private int selectedDay = 0;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Button appsTab;
    private Button categoryTab;
    private Button deviceTab;
    private LinearLayout drawerContent;
    private ListView appList;
    private ListView categoryList;
    /**
     * Null means app or device mode. A non-null value switches refreshTotalTime, the picker writes
     * and the slot DB calls to their category variants.
     */
    private String categoryName;
    /**
     * Set by the drawer selections so that applyProfile discards the current DayDbList, even a
     * restored one, and builds a fresh one.
     */
    private boolean needsReload;
    /**
     * The picker from the latest onTimeChanged in the open dialog. It is cleared before each new
     * dialog so the neutral button never reads a picker left over from an earlier dialog.
     */
    private TimePicker timePicker;

    private CharSequence titleText;
    /**
     * onPause dismisses this dialog if it is showing, then clears the reference.
     */
    private Dialog activeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_scheduler_old);
        dayGroup = (RadioGroup) findViewById(R.id.daily_timer_days);
        // The listener is registered before today's button is checked. The check below therefore
        // already fires onCheckedChanged, which sets selectedDay and runs refreshTotalTime before
        // loadProfile has set appPackage.
        dayGroup.setOnCheckedChangeListener(this);
        /**
         * Highlight Current day
         */

        try {
            final Calendar c = Calendar.getInstance();
            // Calendar numbers weekdays 1 (Sunday) to 7, so subtracting one gives the tag. For
            // example, Wednesday is 4, which checks the button tagged "3".
            int currentDay = c.get(Calendar.DAY_OF_WEEK);
            RadioButton rb = (RadioButton) dayGroup.findViewWithTag(String.valueOf(currentDay - 1));
            rb.setChecked(true);
        } catch (Exception e) {
            // A missing button makes rb null, and the resulting exception is only logged. No day
            // is checked and selectedDay stays 0.
            AppUtils.logException("Error selecting default day", "CalendarActivity", e);
        }

        final String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        // getShortWeekdays is indexed by Calendar day numbers, so index 0 is not a weekday. Index
        // i labels the button tagged i-1, which keeps labels and tags on the same numbering.
        for (int i = 1; i < weekdays.length; i++) {
            final RadioButton rb = (RadioButton) dayGroup.findViewWithTag(String.valueOf(i - 1));
            rb.setText(weekdays[i].toUpperCase());
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContent = (LinearLayout) findViewById(R.id.mainDrawerLinearLayout);
        appList = (ListView) findViewById(R.id.left_drawer);
        categoryList = (ListView) findViewById(R.id.left_drawer_cat);
        appsTab = (Button) findViewById(R.id.main_btn_tab_apps);
        categoryTab = (Button) findViewById(R.id.main_btn_tab_category);
        deviceTab = (Button) findViewById(R.id.main_btn_tab_device);

        scrollView = (CustomScrollView) findViewById(R.id.main_scrollview);

        scrollIndicator = findViewById(R.id.scroll_indicator);
        scrollIndicatorText = (TextView) findViewById(R.id.scroll_indicator_txt);

        setupAppList();
        setupCategoryList();

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        timeColumnWidth = (int) (screenWidth * 0.10);
        contentWidth = screenWidth - timeColumnWidth;
        dayColumnWidth = contentWidth / 8; // Including right hand indicator column!

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Both extras missing means the default profile, so the default name is shown in the
        // title.
        profileId = getIntent().getLongExtra("PrfId", 0L);
        profileName = getIntent().getStringExtra("PrfName");
        if (profileName == null && profileId == 0L) {
            profileName = getString(R.string.default_profile_name);
        }

        loadProfile(savedInstanceState, getIntent().getStringExtra("AppName"));
        // -22 marks a missing category extra. When a category id is present, it is applied after
        // loadProfile, so the category schedule replaces the app schedule that was just built.
        long prfCatId = getIntent().getLongExtra("PrfCatId", -22L);
        if (prfCatId != -22L) {
            onCategorySelected(String.valueOf(prfCatId));
        }

        //Setting title scrolling
        final int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // The platform action bar title view is found by resource id. It may be absent, so the
        // marquee scrolling is applied only when the lookup succeeds.
        TextView actionBarTitleView = (TextView) getWindow().findViewById(actionBarTitle);
        if (actionBarTitleView != null) {
            actionBarTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            actionBarTitleView.setSelected(true);
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Passing 0 for both description resources gives no accessibility strings. The overrides
        // swap the title between the select-app prompt and windowTitle as the drawer opens and
        // closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {

            @Override
            public void onDrawerOpened(View view) {
                getSupportActionBar().setTitle(R.string.select_app);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // In category mode, or after a failed package lookup, windowTitle keeps whatever
                // value it last had, possibly null.
                getSupportActionBar().setTitle(windowTitle);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // The flag is cleared before the help is shown, so help opens automatically only on the
        // first visit.
        if (AppUtils.isFirstTimeCalActivity(getApplicationContext())) {
            AppUtils.setFirstTimeCalActivity(getApplicationContext(), false);
            showHelp();
        }
        Utility.trackScreen("CalendarActivity");
    }

    /**
     * Removes the previous header cells before adding new ones. The row then gets a blank cell as
     * wide as the time column, one label per DayDB at dayColumnWidth, and a filler for the
     * indicator column.
     */
    private void buildHeader() {
        if (headerContainer != null) {
            headerContainer.removeAllViews();
        }
        headerContainer = (ViewGroup) findViewById(R.id.main_vg_header);
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        int height = (int) getResources().getDimension(R.dimen.header_height);
        TextView tv;
        /**
         * Column #1 : Empty
         */
        View v = new View(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(timeColumnWidth, height));
        v.setBackgroundResource(R.drawable.daily_timer_background);
        headerContainer.addView(v);
        /**
         * Column #2 : Days of week...
         */
        for (int i = 0; i < days.size(); i++) {
            final DayDB day = days.get(i);
            tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.daily_timer_background);
            tv.setText(day.getLabel());
            tv.setLayoutParams(new LinearLayout.LayoutParams(dayColumnWidth, height));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_text_size));
            headerContainer.addView(tv);
        }
        /**
         * Column #3 : Just Empty for scroller indicator
         */
        v = new View(this);
        // MATCH_PARENT lets this filler take whatever width the seven day labels leave, above the
        // scroll indicator column.
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

        v.setBackgroundColor(getResources().getColor(R.color.main_slot_header_color));
        headerContainer.addView(v);

    }

    private void buildGrid() {
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
        contentContainer = (ViewGroup) findViewById(R.id.main_vg_content);
        final int height = (int) getResources().getDimension(R.dimen.cell_height);
        // The static initializer always supplies 48 slots, so every column is 48 cell heights
        // tall.
        final int numRows = timeSlots.size();

        TextView tv;

        /**
         * Column #1 : Time Rows...
         */

        LinearLayout timeContainer = new LinearLayout(this);
        timeContainer.setOrientation(LinearLayout.VERTICAL);
        timeContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height * numRows));
        for (int i = 0; i < numRows; i++) {
            final TimeSlot slot = timeSlots.get(i);
            tv = new TextView(this);
            tv.setTextColor(getResources().getColor(R.color.main_text_color));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_text_size));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new LinearLayout.LayoutParams(timeColumnWidth, height));
            // Each row is labelled with its slot's start time as HH:MM. For example, slot index 19
            // starts at hour 9, minute 30, and shows "09:30".
            tv.setText(new StringBuilder().append(String.format("%02d", slot.startHour)).append(":").append(String.format("%02d", slot.startMinute))
                    .toString());
            timeContainer.addView(tv);
        }
        contentContainer.addView(timeContainer);
        /**
         * Column #2 : Rotation Columns
         */
        for (int i = 0; i < days.size(); i++) {
            final DayDB day = days.get(i);

            LinearLayout dail = new LinearLayout(this);
            dail.setOrientation(LinearLayout.VERTICAL);
            dail.setLayoutParams(new LinearLayout.LayoutParams(dayColumnWidth, height * numRows));

            for (int j = 0; j < numRows; j++) {
                final TimeSlot slot = timeSlots.get(j);
                View v = new View(this);

                v.setLayoutParams(new LinearLayout.LayoutParams(dayColumnWidth, height));
                if (day.getTimeSlots().contains(slot)) {
                    v.setBackgroundResource(0);
                } else {
                    v.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                v.setOnClickListener(new SlotClickListener(day, slot));
                dail.addView(v);
            }
        }

        final int cellHeight = height;

        // SlotGridView draws and handles all day cells itself and asks the callbacks below for
        // sizes, colours and clicks.
        final SlotGridView grid = new SlotGridView(this);

        grid.setAdapter(new SlotGridCallbacks() {

            @Override
            public int getCellHeight() {
                return cellHeight;
            }

            @Override
            public int getCellWidth() {
                return dayColumnWidth;
            }

            @Override
            public void onCellClicked(int dayIndex, int slotIndex) {
                // Clicks outside the loaded days or the 48 slots are ignored. Otherwise the slot's
                // membership in the day is flipped through the DB methods, and the cell is
                // redrawn, which calls getCellColor again.
                if (dayIndex < days.size() && slotIndex < timeSlots.size()) {
                    final DayDB day = days.get(dayIndex);
                    final TimeSlot slot = timeSlots.get(slotIndex);
                    if (day.getTimeSlots().contains(slot)) {
                        day.removeTimeSlotDB(CalendarActivityOld.this, slot, categoryName);
                    } else {
                        day.addTimeSlotDB(CalendarActivityOld.this, slot, categoryName);
                    }
                    grid.refreshCell(dayIndex, slotIndex);
                }
            }

            @Override
            public int getCellColor(int dayIndex, int slotIndex) {
                final DayDB day = days.get(dayIndex);
                final TimeSlot slot = timeSlots.get(slotIndex);
                if (day.getTimeSlots().contains(slot)) {
                    return 0xFFFF5252;
                } else {
                    return getResources().getColor(R.color.colorPrimary);
                }
            }
        });

        // The grid's width is dayColumnWidth times the number of days. With 7 days of 121px that
        // is 847px, and the height is 48 times the cell height.
        contentContainer.addView(grid,
                new ViewGroup.LayoutParams(
                        dayColumnWidth * days.size(), // width is simply set to
                        // number of rotations times
                        // width of individual
                        // rotation
                        height * numRows) // height is simply number of time slots times
                // row height
        );
        /**
         * Column #3 : empty View for scroller indicator
         */
        View v = new View(this);

        v.setBackgroundColor(getResources().getColor(R.color.main_slot_header_color));
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The scroll padding and the indicator width both equal one day column, which is the
        // eighth column reserved when the widths were split.
        scrollView.setScrollPadding(dayColumnWidth);

        ViewGroup.LayoutParams params = scrollIndicator.getLayoutParams();
        params.width = dayColumnWidth;
        scrollIndicator.setLayoutParams(params);

        contentContainer.addView(v);
    }

    private void showHelp() {
        Intent i = new Intent(this, HelpDialogActivity.class);
        // Index j in both arrays comes from the same HelpItem, so each description stays paired
        // with its image in the extras.
        final int[] descs = new int[helpItems.size()];
        final int[] images = new int[helpItems.size()];
        for (int j = 0; j < helpItems.size(); j++) {
            final HelpItem item = helpItems.get(j);
            descs[j] = item.descriptionRes;
            images[j] = item.imageRes;
        }
        i.putExtra("EXTRA_DESCRIPTIONS", descs);
        i.putExtra("EXTRA_IMAGE_RESOURCES", images);
        startActivity(i);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list under the key applyProfile reads back. The restore is used only when
        // needsReload is false.
        outState.putSerializable("ROTATION_TIMESLOTS", days);

    }

    /**
     * A null category name keeps applyProfile in app or device mode.
     */
    private void loadProfile(Bundle savedInstanceState, String appName) {

        applyProfile(savedInstanceState, appName, null);

    }

    /**
     * Rewrites the intent's "AppName" extra, so onResume and later reads see the current
     * selection. appPackage is read back from that extra, and in category mode it holds the
     * category id.
     */
    private void applyProfile(Bundle savedInstanceState, String appName, String categoryName) {
        getIntent().putExtra("AppName", appName);
        appPackage = getIntent().getStringExtra("AppName");
        if (categoryName == null) {
            if (appPackage == null) {
                // With no app chosen, the schedule falls back to this package, which the device
                // tab also uses.
                appPackage = "com.dalnolor.zentaza";
            }
            Uri d = TimeProviderHelper.namedUri(profileId, appName, "com.dalnolor.zentaza");
            ContentValues cv = new ContentValues();

            try {
                // The selection is sent as an update with empty ContentValues, carried only by the
                // URI. A failing provider is logged and the screen still builds.
                this.getContentResolver().update(d, cv, null, null);
            } catch (Exception e) {
                AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", e);
            }


            PackageManager pm = this.getPackageManager();
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(appPackage, 0);
                String pkgName;
                // The app's own package is titled with the device string rather than its label. A
                // package that cannot be found leaves windowTitle unchanged.
                if (appPackage.equals(this.getPackageName()))
                    pkgName = this.getString(R.string.device);
                else
                    pkgName = pm.getApplicationLabel(info).toString();
                windowTitle = String.format("%s - %s", profileName, pkgName);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.setTitle(windowTitle);

        } else {
            this.setTitle(categoryName);
        }
        // Runs after appPackage is set, and after onCategorySelected or onDeviceSelected has set
        // categoryName, because the query URI depends on both.
        this.refreshTotalTime();
        if (savedInstanceState != null) {
            days = (DayDbList) savedInstanceState.getSerializable("ROTATION_TIMESLOTS");
        }
        if (days == null || needsReload) {
            days = new DayDbList();
            days.initDefault(this, profileId, appPackage, categoryName);
            needsReload = false;
        }
        buildHeader();
        buildGrid();
    }

    /**
     * Toggles one slot for one day. Membership is checked before the DB call, so the chosen
     * background reflects the state being left.
     */
    private class SlotClickListener implements View.OnClickListener {
        private DayDB day;
        private TimeSlot slot;

        public SlotClickListener(DayDB d, TimeSlot s) {
            this.day = d;
            this.slot = s;
        }

        @Override
        public void onClick(View v) {
            if (day.getTimeSlots().contains(slot)) {
                v.setBackgroundResource(R.drawable.cell_bg_green);
                day.removeTimeSlotDB(CalendarActivityOld.this, slot, categoryName);
            } else {
                v.setBackgroundResource(R.drawable.cell_bg_selected);
                day.addTimeSlotDB(CalendarActivityOld.this, slot, categoryName);
            }
        }
    }

    static {
        /**
         * Creating basic timeslots
         */
        for (int i = 0; i < 24; ) {
            final TimeSlot s1 = new TimeSlot();
            s1.startHour = i;
            s1.startMinute = 0;
            s1.endHour = i;
            s1.endMinute = 30;

            final TimeSlot s2 = new TimeSlot();
            s2.startHour = i;
            s2.startMinute = 30;
            i++;
            s2.endHour = i == 24 ? 23 : i;
            s2.endMinute = i == 24 ? 59 : 0;
            timeSlots.add(s1);
            timeSlots.add(s2);
        }
        /**
         * Creating help items
         */
        helpItems.add(new HelpItem(R.string.help_allow_icon, R.drawable.primary_button));
        helpItems.add(new HelpItem(R.string.help_block_icon, R.drawable.calendar_red));
        helpItems.add(new HelpItem(R.string.help_change_app, R.drawable.ic_drawer));
    }

    /**
     * Choosing an app row switches to app mode for that package through onDeviceSelected.
     */
    private void setupAppList() {
        final AppListAdapter adapter = new AppListAdapter(this);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String appPackage = adapter.getAppPackage(position);
                onDeviceSelected(appPackage);
            }
        });

    }

    private void setupCategoryList() {
        final CategoryListAdapter adapter = new CategoryListAdapter(this);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String Id = adapter.getCategory(position).getId();
                onCategorySelected(Id);
            }
        });
    }

    /**
     * Looks for the id in a linear scan, and the last match wins. An unknown id returns before any
     * state changes, leaving the current schedule in place.
     */
    private void onCategorySelected(String Id) {
        ArrayList<Category2> list = Category2.getAll(this);
        Category2 catg = null;
        for (Category2 cat : list) {
            if (cat.getId().equals(Id)) {
                catg = cat;
            }
        }
        if (catg == null)
            return;
        categoryName = catg.getName();

        // Registers the category selection with the provider before the schedule is rebuilt. The
        // id is then passed as the app name, so appPackage becomes the id.
        Uri d = TimeProviderHelper.categoryNamedUri(profileId, Id, "com.dalnolor.zentaza");
        ContentValues cv = new ContentValues();
        try {
            this.getContentResolver().update(d, cv, null, null);
        } catch (Exception e) {
            AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", e);
        }
        this.setTitle(categoryName);
        drawerLayout.closeDrawer(drawerContent);
        needsReload = true;
        applyProfile(null, Id, categoryName);


    }

    private void onDeviceSelected(String appPackage) {
        // Clearing categoryName first makes refreshTotalTime and the slot DB calls use app URIs
        // for this package.
        categoryName = null;
        this.setTitle(appPackage);
        drawerLayout.closeDrawer(drawerContent);
        needsReload = true;
        loadProfile(null, appPackage);
    }

    /**
     * Reads the limit for selectedDay and re-attaches click listeners to the value, the change
     * button and the label. Each call replaces the listeners set by the previous call.
     */
    private void refreshTotalTime() {
        totalTimeLayout = (LinearLayout) findViewById(R.id.main_total_time);
        totalTimeValue = (TextView) findViewById(R.id.main_total_time_value);

        final String[] projection = new String[]{"TotalTimeHours", "TotalTimeMinutes", "AppId"};
        Uri details;
        if (categoryName == null) {
            // For this app's own package, TimesDatabaseHelper.ensureZentazaApp is called before
            // the query is built.
            if (appPackage != null && appPackage.equals(this.getPackageName())) {
                TimesDatabaseHelper.ensureZentazaApp(getApplicationContext());
            }
            details = TimeProviderHelper.appUri(profileId, appPackage, selectedDay);
        } else
            details = TimeProviderHelper.categoryUri(profileId, appPackage, selectedDay);
        Cursor c = null;
        try {
            c = this.getContentResolver().query(details, projection, null, null, null);

            // No row leads to the 23:59 defaults. A thrown exception is only logged and keeps the
            // previous values, so the text below shows whichever applies.
            if (c != null && c.moveToFirst()) {
                totalHours = c.getInt(c.getColumnIndex("TotalTimeHours"));
                totalMinutes = c.getInt(c.getColumnIndex("TotalTimeMinutes"));
                appId = c.getInt(c.getColumnIndex("AppId"));
            } else {
                totalHours = defaultHours;
                totalMinutes = defaultMinutes;

                appId = defaultAppId;
            }
        } catch (Exception e) {
            AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", e);
        } finally {
            if (c != null)
                c.close();
        }
        // Zero-pads both parts; for example, 2 hours 5 minutes shows "02:05".
        totalTimeValue.setText(String.format("%02d:%02d", totalHours, totalMinutes));

        View[] views = {totalTimeValue, findViewById(R.id.main_total_time_change), findViewById(R.id.main_total_time_label)};
        for (View v : views) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The positive choice writes the new limit only for selectedDay.
                    OnTimeSetListener willChange = new OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            totalHours = hourOfDay;
                            totalMinutes = minute;
                            totalTimeValue.setText(String.format("%02d:%02d", totalHours, totalMinutes));
                            Uri u;
                            if (categoryName == null)
                                u = TimeProviderHelper.appTimeOfDayUri(profileId, appPackage, totalHours, totalMinutes, selectedDay);
                            else
                                u = TimeProviderHelper.categoryTimeUri(profileId, appPackage, totalHours, totalMinutes, selectedDay);

                            try {
                                getContentResolver().update(u, new ContentValues(), null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", e);
                            }

                        }
                    };
                    CalendarActivityOld.this.timePicker = null;
                    TimePickerDialog tp = new TimePickerDialog(CalendarActivityOld.this, willChange, totalHours, totalMinutes, true) {

                        @Override
                        public void onTimeChanged(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            super.onTimeChanged(timePicker, selectedHour, selectedMinute);
                            // Keeps the picker from the latest change so the neutral button can
                            // read the value being edited. If the time was never changed in this
                            // dialog, the field is null.
                            CalendarActivityOld.this.timePicker = timePicker;

                        }

                    };

                    // The neutral button applies one limit to days 0 to 6, the same indices used
                    // for selectedDay. It uses the picker's value if the time was changed,
                    // otherwise the current totals.
                    tp.p(Dialog.BUTTON_NEUTRAL, getString(R.string.calendar_copy_day_limit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (timePicker != null) {
                                totalHours = timePicker.getCurrentHour();
                                totalMinutes = timePicker.getCurrentMinute();
                            }
                            totalTimeValue.setText(String.format("%02d:%02d", totalHours, totalMinutes));

                            // Copy the limit to every day of the week
                            for (int i = 0; i < 7; i++) {
                                Uri u;
                                if (categoryName == null)
                                    u = TimeProviderHelper.appTimeOfDayUri(profileId, appPackage, totalHours, totalMinutes, i);
                                else
                                    u = TimeProviderHelper.categoryTimeUri(profileId, appPackage, totalHours, totalMinutes, i);

                                try {
                                    getContentResolver().update(u, new ContentValues(), null, null);
                                } catch (Exception e) {
                                    AppUtils.logException("Please, install SchedulerService app", "CalendarActivity", e);
                                }

                            }

                        }
                    });
                    tp.show();
                    // Looked up after show(), once the dialog window contains its buttons. button2
                    // is the framework id of the negative button, which is hidden here.
                    View b2 = tp.getWindow().findViewById(android.R.id.button2);
                    if (b2 != null)
                        b2.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Opens the drawer only if it is closed, the intent has no "AppName" extra and it does
        // carry a category id. applyProfile fills "AppName" after a successful selection, so this
        // usually stops opening the drawer once a choice is made.
        if (!(drawerLayout.isDrawerOpen(drawerContent))) {
            String appName = getIntent().getStringExtra("AppName");
            long prfCatId = getIntent().getLongExtra("PrfCatId", -22L);
            if (appName == null && (prfCatId != -22)) {
                drawerLayout.openDrawer(drawerContent);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText = title;
        getSupportActionBar().setTitle(titleText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(i)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the drawer indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    /**
     * The apps and category tabs only switch which list is visible. The device tab loads this
     * app's own package and hides both lists.
     */
    public void tabClicked(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_btn_tab_apps:
                appList.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
                break;
            case R.id.main_btn_tab_category:
                appList.setVisibility(View.GONE);
                categoryList.setVisibility(View.VISIBLE);
                break;
            case R.id.main_btn_tab_device:
                onDeviceSelected(getPackageName());
                appList.setVisibility(View.GONE);
                categoryList.setVisibility(View.GONE);
            default:
                break;
        }
        // The clicked tab gets a transparent background; the other tabs get the low-alpha black
        // 0x10000000.
        Button buttons[] = {appsTab, categoryTab, deviceTab};
        for (Button b : buttons) {
            if (b == v) {
                b.setBackgroundColor(0);

            } else {
                b.setBackgroundColor(0x10000000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception thrown while dismissing is ignored, so onPause always completes.
        try {
            if (activeDialog != null) {
                if (activeDialog.isShowing())
                    activeDialog.dismiss();
                activeDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View selectedDayView = group.findViewById(checkedId);
        // The tag string is parsed into the day index; for example, tag "3" sets selectedDay to 3
        // before the limit is reloaded for that day.
        selectedDay = Integer.valueOf((String) selectedDayView.getTag());
        refreshTotalTime();

    }


}
