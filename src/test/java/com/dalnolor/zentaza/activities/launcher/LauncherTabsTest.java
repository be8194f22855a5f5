package com.dalnolor.zentaza.activities.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import com.dalnolor.zentaza.PluginActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home's websites tab, its upgrade banner and trial sheet, and the companion-app links. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        testutil.ViewModelFactories.reset();
        testutil.WorkManagers.initialize(app, Runnable::run);
    }

    /** Sets a remote-config setting once the start's fetch has written its own. */
    private void remoteSettings(String key, boolean value) {
        testutil.RemoteConfigFlags.awaitStartFetch(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private void installSafeBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.dalnolor.kidsafebrowser";
        browser.versionCode = 82;
        browser.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(app.getPackageManager()).installPackage(browser);
    }

    private LauncherActivity startHome() {
        Intent intent = new Intent(app, LauncherActivity.class).putExtra("extra_starting_from_lock", false);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void websitesTabOpensTheTypedSiteInTheSafeBrowser() throws Exception {
        remoteSettings("PREFERENCE_SHOW_WEBSITES_TAB", true);
        installSafeBrowser();

        LauncherActivity home = startHome();
        assertTrue(home.binding.navigation.getMenu().findItem(R.id.launcher_sites).isVisible());
        home.binding.navigation.setSelectedItemId(R.id.launcher_sites);
        shadowOf(Looper.getMainLooper()).idle();
        LauncherWebsiteFragment sites = (LauncherWebsiteFragment) home.fragmentForTab(LauncherTab.Websites);
        assertTrue(sites.isVisible());

        shadowOf(app).clearNextStartedActivities();
        ((EditText) sites.requireView().findViewById(R.id.editTextSearch)).setText("example.com");
        sites.requireView().findViewById(R.id.btnSearchUrl).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com", open.getDataString());
        assertEquals("com.dalnolor.kidsafebrowser", open.getPackage());
    }

    @Test
    public void theWebsitesTabStaysSelectedWhenTheHomeResumes() throws Exception {
        remoteSettings("PREFERENCE_SHOW_WEBSITES_TAB", true);
        installSafeBrowser();

        Intent intent = new Intent(app, LauncherActivity.class).putExtra("extra_starting_from_lock", false);
        org.robolectric.android.controller.ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        LauncherActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        home.binding.navigation.setSelectedItemId(R.id.launcher_sites);
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.launcher_sites, home.binding.navigation.getSelectedItemId());
    }

    @Test
    public void expiredLicenceShowsTheUpgradeBannerAndTheTrialSheetLeadsToPurchase() throws Exception {
        remoteSettings("showUpgradeBanner", true);
        Utility.setIsFirebaseUser(app, true);
        LauncherActivity home = startHome();
        assertEquals(View.VISIBLE, home.binding.upgradeBanner.getVisibility());
        assertEquals(app.getString(R.string.purchase_btn), home.binding.upgradeButton.getText().toString());
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TrialExpiredBottomSheet");
        assertNotNull("the trial-expiry sheet is shown", sheet);

        shadowOf(app).clearNextStartedActivities();
        sheet.requireView().findViewById(R.id.trial_expiry_buy).performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppStartUpActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getBooleanExtra("IS_FOR_UPGRADE", false));
    }

    @Test
    public void companionAppLinkOpensItsStorePage() {
        PluginActivity plugins = Robolectric.buildActivity(PluginActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        plugins.findViewById(R.id.textViewKVP).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.dalnolor.kidsvideoplayer"));
    }
}
