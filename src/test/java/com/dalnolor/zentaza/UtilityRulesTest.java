package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import license.LicenseData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Utility's rules that many jobs rest on: the PIN check with its lockout, and the paid/trial state. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void threeWrongPinsLockEntryUntilTheWaitHasPassed() {
        Utility.homeLockMode = 1;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bruteForce", true).commit();
        Utility.setPinValue(context, "2468");
        for (int i = 0; i < 3; i++) assertFalse(Utility.validatePin("1111", context, false, true, false));
        assertFalse(Utility.validatePin("1111", context, false, false, false)); // a quiet check is not counted
        assertEquals(3, Utility.getPinFailedCounter(context));
        assertFalse(Utility.allowPinEntry(context, false));

        // two minutes (factor 1) after the last failure entry is open again and the count starts over
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pinFailedTime", System.currentTimeMillis() - 121_000).commit();
        Utility.homeLockMode = 1;
        assertTrue(Utility.allowPinEntry(context, false));
        assertEquals(0, Utility.getPinFailedCounter(context));
        assertTrue(Utility.validatePin("2468", context, false, true, false));
    }

    private static LicenseData licence(long endOffsetMillis, String subscribed) {
        LicenseData lr = new LicenseData();
        lr.setExpireAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + endOffsetMillis)));
        lr.setIsForever("0");
        lr.setIsSubscribed(subscribed);
        return lr;
    }

    @Test
    public void paidStateFollowsTheRecordedLicence() {
        assertFalse(Utility.isPremiumUser(context));
        assertTrue(Utility.isPaymentRequired(context));
        assertTrue(Utility.isTrialAvailable(context));

        long day = 24L * 60 * 60 * 1000;
        Utility.applyLicenseDetails(licence(5 * day, "0"), context); // a trial voucher
        assertTrue(Utility.isTrialActive(context));
        assertFalse(Utility.isPremiumUser(context));
        assertFalse(Utility.isPaymentRequired(context));
        assertFalse(Utility.isTrialAvailable(context));

        Utility.applyLicenseDetails(licence(-2 * day, "0"), context); // the trial has ended
        assertFalse(Utility.isTrialActive(context));
        assertTrue(Utility.isPaymentRequired(context));
        assertFalse(Utility.isTrialAvailable(context));

        Utility.applyLicenseDetails(licence(30 * day, "1"), context); // a subscription
        assertTrue(Utility.isLicensed(context));
        assertTrue(Utility.isPremiumUser(context));
        assertFalse(Utility.isPaymentRequired(context));
    }
}
