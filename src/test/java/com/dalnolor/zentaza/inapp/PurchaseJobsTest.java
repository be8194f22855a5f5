package com.dalnolor.zentaza.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import app.base.TrialManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The purchase screens and the licence refresh, with the billing stand-in unpaid and the licence server refusing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpLoadsTheProductsThenOpensThePurchaseCards() {
        Activity startUp = Robolectric.buildActivity(InAppStartUpActivity.class,
                new Intent(app, InAppStartUpActivity.class)).setup().get();
        idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PurchaseAllActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void buyingGoesThroughTheLicenceScreenToBillingAndEndsNotPurchased() {
        PurchaseAllActivity cards = Robolectric.buildActivity(PurchaseAllActivity.class,
                new Intent(app, PurchaseAllActivity.class)).setup().get();
        cards.findViewById(R.id.btnBuyNow).performClick();
        Intent toStatus = shadowOf(app).getNextStartedActivity();
        assertEquals(LicenseStatusActivity.class.getName(), toStatus.getComponent().getClassName());
        assertNotNull(toStatus.getStringExtra("BUNDLE_SKU_KEY"));

        LicenseStatusActivity status = Robolectric.buildActivity(LicenseStatusActivity.class, toStatus).setup().get();
        Intent toBilling = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchaseLicenseActivity.class.getName(), toBilling.getComponent().getClassName());

        PurchaseLicenseActivity billing = Robolectric.buildActivity(PurchaseLicenseActivity.class, toBilling).setup().get();
        idle();
        assertTrue("the billing screen ends once billing answers", billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());

        shadowOf(status).receiveResult(toBilling, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.purchase_failed),
                ((Button) status.findViewById(R.id.purchase_button)).getText().toString());
        assertFalse(Utility.isPaidUser(app));
        assertFalse(Utility.isLicensed(app));
    }

    @Test
    public void trialCardStartsTheTrialFileButTheRefusedLicenceGrantsNothing() {
        PurchaseAllActivity cards = Robolectric.buildActivity(PurchaseAllActivity.class,
                new Intent(app, PurchaseAllActivity.class)).setup().get();
        assertEquals(0L, TrialManager.getInstance().getRemainingTrialMillis());

        cards.findViewById(R.id.getTrial).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue("the trial dates from its file", TrialManager.getInstance().getRemainingTrialMillis() > 0);
        assertFalse(Utility.isLicensed(app));
        assertFalse(Utility.isPaidUser(app));
    }

    @Test
    public void refusedLicenceRefreshClearsTheStoredLicenceAndStillCallsBack() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Utility.setUserId(app, "parent@example.com");
        Utility.setLicensedVersion(app, true);
        Utility.setIsForeverLicense(app, true);
        assertTrue(Utility.isLicensed(app));

        CountDownLatch done = new CountDownLatch(1);
        LicenseRefresher.refreshLicense(app, done::countDown);
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }

        assertEquals(0, done.getCount());
        assertFalse(Utility.isLicensed(app));
        assertEquals(-1, prefs.getInt("licenseDays", 0));
    }

    private Intent submitPremiumSheet() {
        androidx.appcompat.app.AppCompatActivity host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        PremiumBottomSheetDialog.Companion.create(R.drawable.ic_kp_settings, "Timers", "More timers",
                "test", false, false).show(host.getSupportFragmentManager(), "sheet");
        idle();
        shadowOf(app).clearNextStartedActivities();
        PremiumBottomSheetDialog sheet = (PremiumBottomSheetDialog) host.getSupportFragmentManager().findFragmentByTag("sheet");
        sheet.requireView().findViewById(R.id.submit).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void premiumSheetSendsAnUnknownAccountToSetupAndAKnownOneToThePurchaseFlow() {
        assertEquals(com.dalnolor.zentaza.activities.AccountSetupActivity.class.getName(),
                submitPremiumSheet().getComponent().getClassName());

        Utility.setLicenseEndDate(app, "2020-01-01");
        Intent toPurchase = submitPremiumSheet();
        assertEquals(InAppStartUpActivity.class.getName(), toPurchase.getComponent().getClassName());
        assertEquals("Timers", toPurchase.getStringExtra("EXTRA_TITLE"));
    }
}
