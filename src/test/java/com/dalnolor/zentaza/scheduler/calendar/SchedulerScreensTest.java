package com.dalnolor.zentaza.scheduler.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.migrate.TimesDatabaseHelper;
import app.util2.SlotGridView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.scheduler.calendar.model.TimerOverview;
import com.dalnolor.zentaza.scheduler.calendar.model.TimerOverviewFetcher;
import com.dalnolor.zentaza.scheduler.db.TimeChecker;
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import com.dalnolor.zentaza.scheduler.db.TimesContentProvider;
import com.dalnolor.zentaza.scheduler.timeprofile.TimeProfilesActivity;
import com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity;
import com.dalnolor.zentaza.scheduler.usage_details.UsageItem;
import com.dalnolor.zentaza.scheduler.usage_details.UsageListAdapter;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The scheduler screens: the screen-time hub, the weekly grid, profiles and usage. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerScreensTest {
    private static final String KP = "com.dalnolor.zentaza";
    private static final String GAME = "com.example.game";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimesContentProvider.class, "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(app, true);
    }

    @Test
    public void hubStartsTheTimerAndOpensTheDailyLimit() {
        CalendarActivity hub = Robolectric.buildActivity(CalendarActivity.class, new Intent(app, CalendarActivity.class)).setup().get();
        hub.findViewById(R.id.main_total_time_change).performClick();
        assertEquals(ManageScheduleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        hub.findViewById(R.id.start_timer).performClick();
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permanentTimerLockStatus", false));
        assertTrue(hub.isFinishing());
    }

    private ManageScheduleActivity openGameSchedule() {
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        // As the manage-apps screen opens it for one app.
        Intent intent = new Intent(app, ManageScheduleActivity.class).putExtra("AppName", GAME).putExtra("PrfId", 0L);
        return Robolectric.buildActivity(ManageScheduleActivity.class, intent).setup().get();
    }

    @Test
    public void scheduleOfAnUninstalledAppOpens() {
        // An app scheduled earlier and since uninstalled is shown by its package name.
        Intent intent = new Intent(app, ManageScheduleActivity.class).putExtra("AppName", GAME).putExtra("PrfId", 0L);
        ManageScheduleActivity screen = Robolectric.buildActivity(ManageScheduleActivity.class, intent).setup().get();
        assertEquals(GAME, ((android.widget.TextView) screen.findViewById(R.id.timer_app_title)).getText().toString());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedHalfHourIsBlockedForTheWatchdog() {
        ManageScheduleActivity screen = openGameSchedule();
        SlotGridView grid = find(screen.findViewById(R.id.main_vg_content), SlotGridView.class);
        ViewGroup.LayoutParams size = grid.getLayoutParams();
        float cellWidth = size.width / 7f;
        float cellHeight = size.height / 48f;
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;
        int halfHour = now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
        long t = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, day * cellWidth + 1, halfHour * cellHeight + 1, 0);

        assertFalse(TimeChecker.getExpiredInfo(1, GAME, KP, "-3").appTimePeriodDenied);
        grid.dispatchTouchEvent(up);
        assertTrue(TimeChecker.getExpiredInfo(1, GAME, KP, "-3").appTimePeriodDenied);
        grid.dispatchTouchEvent(up);
        assertFalse(TimeChecker.getExpiredInfo(1, GAME, KP, "-3").appTimePeriodDenied);
    }

    @Test
    public void copyToAllDaysTakesTheShownDaysLimit() {
        ManageScheduleActivity screen = openGameSchedule();
        // Today's limit is set to two hours.
        screen.findViewById(R.id.main_total_time_change).performClick();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        find(first.getWindow().getDecorView(), android.widget.TimePicker.class).setCurrentHour(2);
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Another day, still unrestricted, is copied to the whole week as shown.
        android.widget.RadioGroup days = screen.findViewById(R.id.daily_timer_days);
        int other = (days.indexOfChild(days.findViewById(days.getCheckedRadioButtonId())) + 1) % 7;
        days.getChildAt(other).performClick();
        screen.findViewById(R.id.main_total_time_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.timer_unrestricted),
                ((android.widget.TextView) screen.findViewById(R.id.main_total_time_value)).getText().toString());
    }

    @Test
    public void newProfileIsAddedToTheList() {
        // Without usage access the screen asks for it first.
        Intent intent = new Intent(app, TimeProfilesActivity.class);
        Robolectric.buildActivity(TimeProfilesActivity.class, intent).setup();
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.usage_access_summary), message.getText().toString());
        long now = System.currentTimeMillis();
        shadowOf((android.app.usage.UsageStatsManager) app.getSystemService(android.content.Context.USAGE_STATS_SERVICE))
                .addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_BEST,
                        org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                                .setPackageName(GAME).setFirstTimeStamp(now - 30000).setLastTimeStamp(now).build());
        TimeProfilesActivity screen = Robolectric.buildActivity(TimeProfilesActivity.class, intent).setup().get();
        android.widget.ExpandableListView list = screen.findViewById(R.id.list_time_profiles);
        int before = list.getExpandableListAdapter().getGroupCount();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_profile));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("School days");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, list.getExpandableListAdapter().getGroupCount());
        try (Cursor c = app.getContentResolver().query(TimeProviderHelper.timeProfilesUri, null, "Name = ?", new String[]{"School days"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void newProfileCanBeNamedWhileUsageAccessIsAsked() {
        TimeProfilesActivity screen = Robolectric.buildActivity(TimeProfilesActivity.class, new Intent(app, TimeProfilesActivity.class)).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_profile));
        EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals(app.getString(R.string.new_time_profile), name.getHint().toString());
    }

    @Test
    public void usageOfTodayIsListedPerApp() {
        Intent intent = new Intent(app, UsageDetailsActivity.class).putExtra("bundle_profile_id", 0L);
        UsageDetailsActivity screen = Robolectric.buildActivity(UsageDetailsActivity.class, intent).setup().get();
        int before = ((ListView) screen.findViewById(R.id.listViewProgramsTimeUsage)).getAdapter().getCount();
        app.getContentResolver().update(TimeProviderHelper.namedUri(0, GAME, KP), new ContentValues(), null, null);
        TimeChecker.recordAppTime(1, GAME, 90L, app);
        screen = Robolectric.buildActivity(UsageDetailsActivity.class, intent).setup().get();
        assertEquals(before + 1, ((ListView) screen.findViewById(R.id.listViewProgramsTimeUsage)).getAdapter().getCount());
    }

    @Test
    public void usageOverviewOfANewUserIsDeliveredEmpty() throws InterruptedException {
        TimerOverview[][] delivered = new TimerOverview[1][];
        Thread[] worker = new Thread[1];
        // The fetch reads its resources on its worker thread.
        TimerOverviewFetcher.fetch(new android.content.ContextWrapper(app) {
            @Override
            public android.content.res.Resources getResources() {
                worker[0] = Thread.currentThread();
                return super.getResources();
            }
        }, days -> {
            delivered[0] = days;
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < 250 && delivered[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the overview is delivered", delivered[0]);
        assertEquals(0, delivered[0].length);
        worker[0].join(500);
        assertFalse("the fetch's worker thread ends", worker[0].isAlive());
    }

    @Test
    public void usageListCountsTheListItWasLastGiven() {
        java.util.ArrayList<UsageItem> one = new java.util.ArrayList<>();
        one.add(new UsageItem(null, null, GAME, "00:10", null, 0L, 1));
        UsageListAdapter adapter = new UsageListAdapter(app, null, one);
        java.util.ArrayList<UsageItem> two = new java.util.ArrayList<>(one);
        two.add(new UsageItem(null, null, KP, "00:05", null, 0L, 2));
        adapter.setUsageList(two);
        assertEquals(2, adapter.getCount());
    }
}
