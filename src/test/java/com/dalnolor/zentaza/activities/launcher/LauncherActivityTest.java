package com.dalnolor.zentaza.activities.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;
import com.dalnolor.zentaza.model.KidsApplication;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The kids' home as LaunchActivity opens it: the approved apps, starting one, and the PIN-guarded menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindTheRealService() {
        // bindService hands the connection ZentaZaService's own binder, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        testutil.ViewModelFactories.reset();
        // the home schedules workers on resume; WorkManager's instance outlives a test's Application
        testutil.WorkManagers.initialize(app, Runnable::run);
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View waitForText(android.app.Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View v = findText(activity.getWindow().getDecorView(), text);
            if (v != null) return v;
            Thread.sleep(50);
        }
        return null;
    }

    private LauncherActivity startHome() {
        Intent intent = new Intent(app, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_starting_from_lock", false);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /** Installs a package with one launcher activity; approved, it is linked to the child as the app picker does. */
    private ResolveInfo install(String pkg, boolean approved) throws InterruptedException {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        ResolveInfo info = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0).get(0);
        KidsLauncher launcher = (KidsLauncher) app;
        if (approved) {
            launcher.getRepository().updateAppMembership(true,
                    new KidsApplication(app, info, 0, launcher.getCategories().get(0).getId()));
            awaitApproved(pkg);
        }
        return info;
    }

    /** Waits until the package is approved for the current child. */
    private void awaitApproved(String pkg) throws InterruptedException {
        KidsLauncher launcher = (KidsLauncher) app;
        long child = launcher.getCurrentUser().getId();
        for (int i = 0; i < 300 && launcher.getRepository().queryAppsForUser(child).stream()
                .noneMatch(a -> pkg.equals(a.getPackageName()) && a.isSelected()); i++) Thread.sleep(20);
    }

    @Test
    public void approvedAppShowsOnTheHomeAndATapStartsIt() throws Exception {
        ComponentName paint = new ComponentName("com.example.paint", "com.example.paint.Main");
        ResolveInfo info = install("com.example.paint", true);

        LauncherActivity home = startHome();
        View icon = waitForText(home, info.loadLabel(app.getPackageManager()).toString());
        assertNotNull("the approved app is on the home", icon);
        ImageView image = ((View) icon.getParent()).findViewById(R.id.app_item_img);
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("its icon is shown", image.getDrawable());
        shadowOf(app).clearNextStartedActivities();
        ((View) icon.getParent()).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(paint, started.getComponent());
    }

    @Test
    public void anAppApprovedWhileTheHomeShowsIsOnItAfterRefresh() throws Exception {
        String paint = install("com.example.paint", true).loadLabel(app.getPackageManager()).toString();
        LauncherActivity home = startHome();
        assertNotNull(waitForText(home, paint));
        // a preinstalled companion app comes: the install receiver approves it for the child
        String letters = install("com.dalnolor.letters", false).loadLabel(app.getPackageManager()).toString();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dalnolor.letters"))
                .setClass(app, com.dalnolor.zentaza.InstallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        awaitApproved("com.dalnolor.letters");

        shadowOf(home).clickMenuItem(R.id.MENU_REFRESH);
        assertNotNull("the home shows the new app", waitForText(home, letters));
    }

    private static void tapRow(ManageAppsActivity manage, String label) throws InterruptedException {
        View row = waitForText(manage, label);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    @Test
    public void aNewCategoryWithTwoAppsHasItsPageOnTheHomesCategoryView() throws Exception {
        String chess = install("com.example.chess", false).loadLabel(app.getPackageManager()).toString();
        String mail = install("com.example.mail", false).loadLabel(app.getPackageManager()).toString();
        ManageAppsActivity manage = Robolectric.buildActivity(ManageAppsActivity.class,
                new Intent(app, ManageAppsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        manage.findViewById(R.id.add_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.dalnolor.zentaza.activities.manage.ManageAppsCategoryBottomSheet sheet = manage.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.dalnolor.zentaza.activities.manage.ManageAppsCategoryBottomSheet)
                .map(f -> (com.dalnolor.zentaza.activities.manage.ManageAppsCategoryBottomSheet) f).findFirst().get();
        ((android.widget.EditText) sheet.requireView().findViewById(R.id.manage_apps_category_name)).setText("Games");
        sheet.requireView().findViewById(R.id.manage_category_btn_ok).performClick();
        View chip = waitForText(manage, "GAMES");
        assertNotNull("the new category's chip", chip);
        while (!(chip.getParent() == manage.findViewById(R.id.category_flyout_item_root))) chip = (View) chip.getParent();
        long games = chip.getId();
        chip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(manage, chess);
        tapRow(manage, mail);
        KidsLauncher launcher = (KidsLauncher) app;
        long child = launcher.getCurrentUser().getId();
        for (int i = 0; i < 300 && launcher.getRepository().queryAppsForUser(child).size() < 2; i++) Thread.sleep(20);

        LauncherActivity home = startHome();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.main_menu_category);
        androidx.viewpager2.widget.ViewPager2 pager = home.findViewById(R.id.view_pager);
        com.dalnolor.zentaza.model.Page page = null;
        for (int i = 0; i < 200 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            page = ((LauncherPageAdapter) pager.getAdapter()).getPages().stream()
                    .filter(p -> p.categoryId == games).findFirst().orElse(null);
        }
        assertNotNull("the home has a page for the new category", page);
        assertEquals(java.util.Arrays.asList("com.example.chess", "com.example.mail"),
                page.apps.stream().map(KidsApplication::getPackageName).sorted().collect(java.util.stream.Collectors.toList()));
    }

    /** Picks a menu item, answers the PIN prompt it opens with the given PIN. */
    public static void menuWithPin(LauncherActivity home, int item, String pin) {
        shadowOf(home).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null);
        assertNotNull("the PIN is asked first", prompt);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View form = prompt.getDialog().findViewById(R.id.pin_form);
        for (char digit : pin.toCharArray()) findText(form, String.valueOf(digit)).performClick();
        prompt.getDialog().findViewById(R.id.pin_fragment_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withTwoChildrenTheHomeShowsTheChildsAvatarOnItsRoundBackground() throws Exception {
        // As the chooser's add-user sheet saves a new profile: id -1 until inserted.
        com.dalnolor.zentaza.model.User child = new com.dalnolor.zentaza.model.User("Sam", "");
        child.setId(-1);
        child.insert(((KidsLauncher) app).getDatabase());

        LauncherActivity home = startHome();
        View title = waitForText(home, ((KidsLauncher) app).getCurrentUser().getName());
        assertNotNull("the child's name heads the home", title);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        android.widget.ImageView avatar = home.findViewById(R.id.main_img_avatar);
        assertNotNull(avatar.getDrawable());
        assertTrue(avatar.getBackground() instanceof android.graphics.drawable.GradientDrawable);
    }

    @Test
    public void menuOpensAppManagementOnlyAfterTheRightPin() {
        LauncherActivity home = startHome();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        menuWithPin(home, R.id.MENU_APP_PICKER, "1111");
        assertNull("a wrong PIN opens nothing", shadowOf(app).getNextStartedActivity());
        menuWithPin(home, R.id.MENU_APP_PICKER, "4321");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ManageAppsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstExitAsksForFeedbackOnceAndAGoodAnswerLeadsToTheUpgrade() {
        Utility.setFirstExperienceFeedbackPending(app, true);
        LauncherActivity home = startHome();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        menuWithPin(home, R.id.MENU_EXIT, "4321");
        DialogFragment feedback = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("first_exp_feedback");
        assertNotNull(feedback);
        assertFalse(Utility.isFirstExperienceFeedbackPending(app));

        feedback.requireView().findViewById(R.id.went_well).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No prices come from the store stand-in, so the pitch is skipped for the upgrade screen
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppStartUpActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("IS_FOR_UPGRADE", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitAfterTwoWeeksOffersTheShareSheetAndASharedAppIsNotOfferedAgain() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("installDateValue", System.currentTimeMillis() - 15 * 86400000L)
                .putBoolean("rate_dontshowagain", true).putBoolean("tip1_dontshowagain", true).commit();
        LauncherActivity home = startHome();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        menuWithPin(home, R.id.MENU_EXIT, "4321");
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.dalnolor.zentaza.SocialShareBottomSheet).findFirst().orElse(null);
        assertNotNull("the share sheet is offered on exit", sheet);
        assertFalse(home.isFinishing());

        sheet.requireView().findViewById(R.id.layout_share_no_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("share_dontshowagain", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theShareSheetStillSharesAfterTheScreenTurns() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("installDateValue", System.currentTimeMillis() - 15 * 86400000L)
                .putBoolean("rate_dontshowagain", true).putBoolean("tip1_dontshowagain", true).commit();
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(app, LauncherActivity.class).putExtra("extra_starting_from_lock", false)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        menuWithPin(home.get(), R.id.MENU_EXIT, "4321");

        home.recreate(); // the device is turned with the sheet open
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        DialogFragment sheet = (DialogFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.dalnolor.zentaza.SocialShareBottomSheet).findFirst().orElse(null);
        sheet.requireView().findViewById(R.id.layout_share_no_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void aPendingTaskPutsABadgeOnTheTasksTab() throws Exception {
        testutil.TaskDatabases.reset();
        long child = ((KidsLauncher) app).getCurrentUser().getId();
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                com.dalnolor.zentaza.tasks.data.TaskDatabase.Companion.getDatabase(app).getTaskDao().saveTaskWithRewards(
                        new app.tasks2.Task(0, "Feed the pet", System.currentTimeMillis(), child),
                        java.util.Collections.emptyList())).get();
        LauncherActivity home = startHome();
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = home.findViewById(R.id.navigation);
        for (int i = 0; i < 300 && tabs.getBadge(R.id.launcher_tasks) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the tasks tab shows the to-do badge", tabs.getBadge(R.id.launcher_tasks));
        assertTrue(tabs.getBadge(R.id.launcher_tasks).isVisible());
    }

    @Test
    public void theHomesReturnLeavesWifiOnWhileInternetIsAllowedAndSwitchesItOffWhenNot() throws Exception {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(app, LauncherActivity.class)).setup();
        awaitLaunchMode();
        assertTrue("internet allowed (the default): Wi-Fi stays on", wifi.isWifiEnabled());

        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allowInternet", false).commit();
        home.pause().stop().restart().start().resume();
        awaitLaunchMode();
        assertFalse("internet not allowed: the home's return switches Wi-Fi off", wifi.isWifiEnabled());
    }

    /** The home's resume switches Wi-Fi on AsyncTask's serial executor: waits until what it queued has run. */
    private static void awaitLaunchMode() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void anUninstalledApprovedAppLeavesTheHomeAndTheAppPicker() throws Exception {
        String paint = install("com.example.paint", true).loadLabel(app.getPackageManager()).toString();
        String mail = install("com.example.mail", false).loadLabel(app.getPackageManager()).toString();
        LauncherActivity home = startHome();
        assertNotNull(waitForText(home, paint));
        assertNotNull(waitForText(Robolectric.buildActivity(ManageAppsActivity.class).setup().get(), paint));

        // uninstalled: the package and its launcher activity are gone
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.paint", "com.example.paint.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.example.paint");
        // to the manifest's receiver by name: Robolectric registers it without its <data> scheme
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paint"))
                .setClass(app, com.dalnolor.zentaza.UninstallReceiver.class));
        for (int i = 0; i < 100 && findText(home.getWindow().getDecorView(), paint) != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull("the home drops the app", findText(home.getWindow().getDecorView(), paint));
        ManageAppsActivity picker = Robolectric.buildActivity(ManageAppsActivity.class).setup().get();
        assertNotNull(waitForText(picker, mail));
        assertNull("the picker drops the app", findText(picker.getWindow().getDecorView(), paint));
    }

    @Test
    public void theParentsEmailIsSyncedToTheAppsServerAsTyped() throws Exception {
        try (testutil.AppsServer server = new testutil.AppsServer(app)) {
            Utility.setUserEmail(app, "mom+kids@example.com");

            startHome();

            String request;
            do request = server.received.poll(10, TimeUnit.SECONDS); while (request != null && !request.startsWith("/addPin "));
            assertNotNull("the email reached the server", request);
            assertTrue(request, request.contains("\"email\":\"mom+kids@example.com\""));
        }
    }
}
