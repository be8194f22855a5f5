package com.dalnolor.zentaza.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
    /** Who started each activity (for its result), with the intent it sent; activities paused under another. */
    private final java.util.Map<ActivityController<?>, ActivityController<? extends Activity>> callers = new java.util.HashMap<>();
    private final java.util.Map<ActivityController<?>, Intent> intents = new java.util.HashMap<>();
    private final java.util.Set<ActivityController<?>> paused = new java.util.HashSet<>();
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
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LAUNCHER);
        push(launcher, main, null);
        follow();
        String steps = System.getProperty("zentaza.steps", "");
        for (String step : steps.split("\n")) {
            if (step.isEmpty()) continue;
            System.out.println("== step " + step);
            step(step);
            follow();
        }
    }

    private void step(String step) {
        Activity top = top();
        if (step.equals("back")) {
            if (top != null) top.onBackPressed();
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
            Intent next = null;
            ActivityController<? extends Activity> caller = null;
            for (ActivityController<? extends Activity> c : stack) {
                Intent i = Shadows.shadowOf(c.get()).getNextStartedActivity();
                if (i != null) {
                    next = i;
                    caller = c;
                }
            }
            if (next == null) next = sa.getNextStartedActivity();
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
    }

    /** As Android does when an activity finishes: its caller gets the result, the one now on top resumes. */
    private boolean returns() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            stack.remove(c);
            ActivityController<? extends Activity> caller = callers.remove(c);
            if (caller == null || caller.get().isFinishing()) continue;
            try {
                Shadows.shadowOf(caller.get()).receiveResult(intents.remove(c),
                        Shadows.shadowOf(c.get()).getResultCode(), Shadows.shadowOf(c.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result goes back
            }
        }
        ActivityController<? extends Activity> top = topController();
        if (top != null && paused.remove(top)) {
            System.out.println("-> back to " + top.get().getClass().getName());
            top.resume();
            ShadowLooper.idleMainLooper();
            return true;
        }
        return false;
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
        Activity a = top();
        View root = root();
        if (a == null || root == null) return;
        if (a.isFinishing() && root == a.getWindow().getDecorView()) {
            System.out.println("== no screen left: " + a.getClass().getName() + " finished, the app is closed");
            return;
        }
        System.out.println("== screen " + a.getClass().getName() + (root != a.getWindow().getDecorView() ? " (dialog)" : ""));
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
