package com.dalnolor.zentaza.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Not a surefire test (by name): the host's part of the start. Android would create the Application, start
 * the LAUNCHER activity and then whatever the app itself starts; this does the same under Robolectric, prints
 * the visible texts of each screen and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramRun {
    static final String LAUNCHER = "com.dalnolor.zentaza.LaunchActivity";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Who started each activity for a result, with the intent it sent; activities paused or stopped under another. */
    private final java.util.Map<ActivityController<?>, ActivityController<? extends Activity>> callers = new java.util.HashMap<>();
    private final java.util.Map<ActivityController<?>, Intent> intents = new java.util.HashMap<>();
    private final java.util.Set<ActivityController<?>> paused = new java.util.HashSet<>();
    private final java.util.Set<ActivityController<?>> stopped = new java.util.HashSet<>();
    /** Results kept for a screen until it is on top again, as Android keeps them: {request intent, code, data}. */
    private final java.util.Map<ActivityController<?>, List<Object[]>> results = new java.util.HashMap<>();
    /** The activity (or other context) that sent each start, seen as Android's activity manager sees it. */
    private final java.util.Map<Intent, Context> requesters = new java.util.IdentityHashMap<>();
    /** Another app's screen over the app's (e.g. the system settings), the intent that opened it, who asked for a result. */
    private ComponentName outside;
    private Intent outsideIntent;
    private ActivityController<? extends Activity> outsideCaller;
    private final long started = System.currentTimeMillis();
    /** How far wait: steps have moved the device's clocks (the JVM's wall clock itself keeps real time). */
    private static long waited;
    private int shot;

    @Test
    public void run() throws Exception {
        // bindService creates the real service and hands its onBind result to the connection, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(LAUNCHER).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(LAUNCHER + " is still in pending/: nothing to start yet");
            return;
        }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                requesters.put(intent, who);
                return null; // the start goes on
            }
        });
        systemSettingsScreens(app);
        List<String> steps = new ArrayList<>(java.util.Arrays.asList(System.getProperty("zentaza.steps", "").split("\n")));
        while (!steps.isEmpty() && (steps.get(0).isEmpty() || steps.get(0).startsWith("install:"))) {
            String step = steps.remove(0); // apps already on the device when the app starts
            if (!step.isEmpty()) install(step.substring(8), false);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LAUNCHER);
        push(launcher, main, null);
        follow();
        for (String step : steps) {
            if (step.isEmpty()) continue;
            System.out.println("== step " + step);
            step(step);
            follow();
        }
    }

    /** The device's settings app: the screens where the user gives usage access and the overlay permission. */
    private static void systemSettingsScreens(Application app) {
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        String[][] screens = {{Settings.ACTION_USAGE_ACCESS_SETTINGS, "UsageAccessSettingsActivity", null},
                {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "AppDrawOverlaySettingsActivity", "package"}};
        for (String[] screen : screens) {
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$" + screen[1]);
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(screen[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(cn, filter);
            if (screen[2] == null) continue;
            filter = new IntentFilter(screen[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(screen[2]);
            pm.addIntentFilterForActivity(cn, filter);
        }
    }

    private void step(String step) throws Exception {
        Activity top = top();
        if (step.equals("back")) {
            if (outside != null) leaveOutside();
            else if (top != null) top.onBackPressed();
        } else if (step.equals("grant:usage") || step.equals("grant:overlay")) {
            boolean opened = outside != null;
            if (!opened) cover(new ComponentName("com.android.settings", "com.android.settings.Settings"), null, null);
            grant(step.endsWith("usage"));
            System.out.println("-> " + step.substring(6) + " permission given in the system settings; back to the app");
            leaveOutside();
        } else if (step.startsWith("install:")) {
            install(step.substring(8), true);
        } else if (step.startsWith("row:")) {
            View row = row(step.substring(4));
            if (row == null) System.out.println("no list row " + step.substring(4));
        } else if (step.startsWith("wait:")) {
            passTime(Math.round(Double.parseDouble(step.substring(5)) * 1000));
        } else if (step.startsWith("click:")) {
            View v = find(step.substring(6));
            if (v == null) System.out.println("no view " + step.substring(6));
            else v.performClick();
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            View v = find(kv[0]);
            if (v instanceof TextView) ((TextView) v).setText(kv.length > 1 ? kv[1] : "");
            else System.out.println("no text view " + kv[0]);
        } else if (step.startsWith("broadcast:")) {
            Intent intent = new Intent(step.substring(10));
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            for (ResolveInfo ri : pm.queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0)) {
                System.out.println("-> receiver " + ri.activityInfo.name);
            }
            app.sendBroadcast(intent);
        } else {
            System.out.println("unknown step " + step);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts what the app asked for (activities, services) until nothing new is asked, showing each screen. */
    private void follow() throws Exception {
        ShadowApplication sa = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int guard = 0; guard < 20; guard++) {
            settle();
            boolean back = returns();
            ShadowActivity.IntentForResult start = nextStart();
            Intent next = start == null ? null : start.intent;
            sa.getNextStartedActivity(); // the same start in the plain list
            // The result goes to the activity that asked for it (a request code of 0 or more), as Android does
            ActivityController<? extends Activity> caller = null;
            Context who = next == null ? null : requesters.remove(next);
            for (ActivityController<? extends Activity> c : stack) {
                if (start != null && start.requestCode >= 0 && c.get() == who) caller = c;
            }
            Intent service = sa.getNextStartedService();
            while (service != null) {
                startService(service);
                service = sa.getNextStartedService();
            }
            if (next == null) {
                if (back) continue; // the screen now on top may start something once it has settled
                break;
            }
            ComponentName cn = next.getComponent();
            if (cn == null) cn = next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (cn == null) {
                System.out.println("-> " + next + " (no activity in this app handles it)");
                continue;
            }
            if (!cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                cover(cn, next, caller);
                continue;
            }
            try {
                push(Class.forName(cn.getClassName()).asSubclass(Activity.class), next, caller);
            } catch (ClassNotFoundException e) {
                System.out.println("-> " + cn.getClassName() + " is not in the build");
            }
        }
        show();
    }

    /** Lets the app's background work (AsyncTasks on its own pools) post back to the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    private void push(Class<? extends Activity> cls, Intent intent, ActivityController<? extends Activity> caller) {
        System.out.println("-> start " + cls.getName());
        ActivityController<? extends Activity> below = topController();
        if (below != null && paused.add(below)) below.pause(); // the new screen covers it
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        if (caller != null) callers.put(c, caller);
        intents.put(c, intent);
        c.setup();
        ShadowLooper.idleMainLooper();
        if (c.get().isFinishing()) System.out.println("   (" + cls.getSimpleName() + " finished itself)");
        else if (below != null && !seeThrough(c.get()) && stopped.add(below)) below.stop(); // no longer visible
    }

    /** A translucent or floating screen leaves the one below it visible, so Android only pauses that one. */
    private static boolean seeThrough(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return t.getBoolean(0, false) || t.getBoolean(1, false);
        } finally {
            t.recycle();
        }
    }

    /** The next start any context asked for, with its request code (-1 when no result is wanted). */
    private static ShadowActivity.IntentForResult nextStart() throws ReflectiveOperationException {
        Object shadow = org.robolectric.shadow.api.Shadow.extract(
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        java.lang.reflect.Method next = shadow.getClass().getDeclaredMethod("getNextStartedActivityForResult");
        next.setAccessible(true);
        return (ShadowActivity.IntentForResult) next.invoke(shadow);
    }

    /** As Android does when an activity finishes: its caller gets the result, the one now on top comes back. */
    private boolean returns() {
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            stack.remove(c);
            finished.add(c);
            ActivityController<? extends Activity> caller = callers.remove(c);
            if (caller == null || caller.get().isFinishing()) continue;
            results.computeIfAbsent(caller, k -> new ArrayList<>()).add(new Object[] {intents.remove(c),
                    Shadows.shadowOf(c.get()).getResultCode(), Shadows.shadowOf(c.get()).getResultIntent()});
        }
        boolean back = outside == null && comeBack();
        for (ActivityController<? extends Activity> c : finished) { // gone: stopped and destroyed
            try {
                if (paused.add(c)) c.pause();
                if (stopped.add(c)) c.stop();
                c.destroy();
            } catch (RuntimeException e) {
                System.out.println("   (" + c.get().getClass().getSimpleName() + " failed to close: " + e + ")");
            }
            paused.remove(c);
            stopped.remove(c);
            results.remove(c);
        }
        ShadowLooper.idleMainLooper();
        return back;
    }

    /** The screen now on top is shown again: started if it was stopped, given its results, resumed. */
    private boolean comeBack() {
        ActivityController<? extends Activity> top = topController();
        if (top == null || !paused.contains(top)) return false;
        System.out.println("-> back to " + top.get().getClass().getName());
        if (stopped.remove(top)) top.restart();
        List<Object[]> waiting = results.remove(top);
        if (waiting != null) {
            for (Object[] r : waiting) Shadows.shadowOf(top.get()).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
        }
        paused.remove(top);
        top.resume();
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Another app's screen (the system settings, an approved app) opens over the app's: the app's is stopped. */
    private void cover(ComponentName cn, Intent intent, ActivityController<? extends Activity> caller) {
        System.out.println("-> start " + cn.flattenToShortString() + " (another app's screen)");
        ActivityController<? extends Activity> top = topController();
        if (top != null && paused.add(top)) top.pause();
        if (top != null && stopped.add(top)) top.stop();
        outside = cn;
        outsideIntent = intent;
        outsideCaller = caller;
        ShadowLooper.idleMainLooper();
    }

    /** The user leaves the other app's screen: the app's comes back (a settings screen returns "cancelled"). */
    private void leaveOutside() {
        if (outsideCaller != null && !outsideCaller.get().isFinishing()) {
            results.computeIfAbsent(outsideCaller, k -> new ArrayList<>())
                    .add(new Object[] {outsideIntent, Activity.RESULT_CANCELED, null});
        }
        outside = null;
        outsideIntent = null;
        outsideCaller = null;
        comeBack();
    }

    /**
     * What the system settings screens do: usage access lets the app read the usage the system records (here
     * the app's own time in the foreground since it started); the overlay permission lets it draw over others.
     */
    private void grant(boolean usage) {
        Application app = RuntimeEnvironment.getApplication();
        if (!usage) {
            ShadowSettings.setCanDrawOverlays(true);
            return;
        }
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        int[] intervals = {UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_WEEKLY,
                UsageStatsManager.INTERVAL_MONTHLY, UsageStatsManager.INTERVAL_YEARLY, UsageStatsManager.INTERVAL_BEST};
        for (int interval : intervals) {
            Shadows.shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(interval,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                            .setFirstTimeStamp(started).setLastTimeStamp(now).setTotalTimeInForeground(now - started)
                            .build());
        }
    }

    /**
     * Puts an app on the device (PACKAGE=LABEL): a package with one launcher activity. During the run Android
     * then tells the receivers that a package was added.
     */
    private static void install(String arg, boolean running) {
        String[] kv = arg.split("=", 2);
        String pkg = kv[0], label = kv.length > 1 ? kv[1] : kv[0];
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = 10100 + Math.floorMod(pkg.hashCode(), 1000);
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".MainActivity";
        main.exported = true;
        main.applicationInfo = info.applicationInfo;
        pm.installPackage(info);
        pm.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
        System.out.println("-> installed " + pkg + " (" + label + ")");
        if (!running) return;
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid);
        // to each manifest receiver by its component, once, as Android does: Robolectric registers them with
        // their actions only, and a filter without the package scheme does not match the package: URI
        java.util.Set<ComponentName> receivers = new java.util.LinkedHashSet<>();
        for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            receivers.add(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        }
        for (ComponentName receiver : receivers) {
            System.out.println("-> receiver " + receiver.getClassName());
            app.sendBroadcast(new Intent(added).setComponent(receiver));
        }
    }

    /** Lets time pass on the device's clocks: the app's delayed work and timers run, and its alarms go off. */
    private static void passTime(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
        for (long left = millis; left > 0; left -= 1000) {
            ShadowLooper.idleMainLooper(Math.min(left, 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
            waited += Math.min(left, 1000);
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
                long now = wall ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime();
                if (a.triggerAtTime <= now) alarms.fireAlarm(a);
            }
            Thread.sleep(5); // the app's own threads post back meanwhile
        }
        settle();
    }

    /**
     * Taps the row of a list (RecyclerView, ListView, GridView) that shows this text (its whole text or first
     * line): the tap goes to the innermost clickable view under the text, else to the list's item click.
     */
    private View row(String text) {
        View root = root();
        View label = root == null ? null : findRowText(root, text, false);
        if (label == null) return null;
        View v = label;
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        return v;
    }

    private static View findRowText(View v, String text, boolean inList) {
        if (!v.isShown()) return null;
        if (inList && v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (t.equals(text) || t.split("\n", 2)[0].trim().equals(text)) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean list = inList || v instanceof AdapterView || v instanceof RecyclerView;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findRowText(g.getChildAt(i), text, list);
                if (f != null) return f;
            }
        }
        return null;
    }

    private ActivityController<? extends Activity> topController() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) return stack.get(i);
        }
        return null;
    }

    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) return;
        try {
            Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
            Object bound = boundRecord(cn);
            if (bound != null && ((java.util.Map<?, ?>) field(bound, "binders")).containsKey(new Intent.FilterComparison(intent))) {
                System.out.println("-> service " + cls.getName() + " (bound)");
                return; // the bind's own entry in the started list: bindService does not start it
            }
            System.out.println("-> service " + cls.getName());
            Service running = bound == null ? null : (Service) field(bound, "service");
            if (running != null) running.onStartCommand(intent, 0, 1); // Android starts the one already created
            else Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            System.out.println("-> service " + cn.getClassName() + " is not in the build");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            System.out.println("-> service " + cn.getClassName() + " failed: " + e);
        }
    }

    /** Robolectric's record of the service that bindService created for this component, or null. */
    private static Object boundRecord(ComponentName cn) throws ReflectiveOperationException {
        Object shadow = org.robolectric.shadow.api.Shadow.extract(
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        return ((java.util.Map<?, ?>) field(field(shadow, "realBoundServices"), "records")).get(cn);
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) return stack.get(i).get();
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private View root() {
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu != null && menu.isShowing()) return menu.getContentView(); // e.g. the toolbar's overflow menu
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    private View find(String key) {
        View root = root();
        if (root == null) return null;
        Activity a = top();
        int id = a.getResources().getIdentifier(key, "id", a.getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null ? v : findText(root, key);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v.isShown() && v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v; // e.g. "More options"
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void show() throws Exception {
        if (outside != null) {
            System.out.println("== screen " + outside.flattenToShortString() + " (another app's; back returns to this app)");
            return;
        }
        Activity a = top();
        View root = root();
        if (a == null || root == null) return;
        if (a.isFinishing() && root == a.getWindow().getDecorView()) {
            System.out.println("== no screen left: " + a.getClass().getName() + " finished, the app is closed");
            return;
        }
        System.out.println("== screen " + a.getClass().getName() + (root != a.getWindow().getDecorView() ? " (dialog or menu)" : ""));
        printTexts(root);
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 480;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   screenshot " + out.getPath());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = ((EditText) v).getHint();
            if (t != null && t.length() > 0) {
                String id = v.getId() > 0 ? idName(v) : "";
                System.out.println("   " + (id.isEmpty() ? "" : "[" + id + "] ") + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
