/*
 * Reports web purchases of licenses as one web_purchase analytics event per product and license
 * state. observeProduct fetches the account's license and onApplied receives one from its caller.
 * Both hand it, with the previously stored license state, to reportPurchase. That method does one
 * of three things: it marks the state as seen without sending, it sends the event, or, while the
 * analytics instance is absent, it queues the event in preferences for onAnalyticsReady to send
 * later. All bookkeeping lives in default SharedPreferences under keys suffixed with the product
 * prefix, and the two methods that touch it share the class lock.
 */
package com.dalnolor.zentaza.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.singlesignon.SingleSignOn;
import license.LicenseData;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WebPurchaseReporter {

    // product prefixes that may have a pending report
    private static final String[] prefixes = {"kp", "kw"};

    // Reports a web purchase once per license fingerprint, queuing it while analytics is not ready.
    private static synchronized void reportPurchase(Context context, LicenseData license,
                                                    boolean hadLicense, String previousExpireAt,
                                                    boolean previousForever, String previousProduct,
                                                    boolean previousSubscribed) {
        // The fingerprint identifies one license state: under kp, a forever license with no
        // subscription flag and expiry E gives kp|1||E, so a new expiry or plan produces a new
        // report.
        String prefix = productKey(license);
        String fingerprint = fingerprint(license, prefix);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This exact state was already reported, so nothing is sent twice.
        if (fingerprint.equals(prefs.getString(reportedKey(prefix), null))) {
            return;
        }
        // Licenses whose name or voucher fields carry one of the app's own product markers are
        // marked as seen and never sent.
        if (isInternalProduct(license)) {
            prefs.edit().putString(reportedKey(prefix), fingerprint).apply();
            return;
        }
        boolean forever = "1".equals(nonNull(license.getIsForever()));
        boolean subscribed = "1".equals(nonNull(license.getIsSubscribed()));
        // Nothing changed from the stored license (same plan flags, product and expiry), so this
        // is an existing license being reapplied rather than a new purchase.
        if (hadLicense && forever == previousForever && subscribed == previousSubscribed
                && nonNull(previousProduct).toLowerCase(java.util.Locale.US).equals(prefix)
                && nonNull(previousExpireAt).equals(nonNull(license.getExpireAt()))) {
            prefs.edit().putString(reportedKey(prefix), fingerprint).apply();
            return;
        }
        // Licenses not created or updated within the last 14 days are only marked as seen.
        if (!isRecent(license)) {
            prefs.edit().putString(reportedKey(prefix), fingerprint).apply();
            return;
        }
        String billingPeriod = billingPeriod(license, forever);
        double value = priceFor(prefix, billingPeriod);
        // With analytics switched off the state is marked as reported, so turning analytics on
        // later does not send it.
        if (!isAnalyticsEnabled(context)) {
            prefs.edit().putString(reportedKey(prefix), fingerprint).apply();
            return;
        }
        // When analytics is allowed but not yet created, the fingerprint, value and period are
        // queued for onAnalyticsReady instead of being marked reported.
        if (KidsLauncher.getAnalytics() == null) {
            prefs.edit()
                    .putString(pendingTokenKey(prefix), fingerprint)
                    .putString(pendingValueKey(prefix), Double.toString(value))
                    .putString(pendingPeriodKey(prefix), billingPeriod)
                    .apply();
            return;
        }
        // Pending entries are cleared only when the event went out; on failure nothing is stored,
        // so the next call tries again.
        if (sendEvent(prefix, value, billingPeriod)) {
            prefs.edit()
                    .putString(reportedKey(prefix), fingerprint)
                    .remove(pendingTokenKey(prefix))
                    .remove(pendingValueKey(prefix))
                    .remove(pendingPeriodKey(prefix))
                    .apply();
        }
    }

    // Estimated list prices per product and billing period.
    private static double priceFor(String prefix, String billingPeriod) {
        // The kw prefix gets the higher price in every period, and any period other than lifetime
        // or month is priced as a year: kw with month gives 3.99, kp with year gives 14.99.
        boolean suite = "kw".equals(prefix);
        if ("lifetime".equals(billingPeriod)) {
            return suite ? 79.99 : 59.99;
        }
        if ("month".equals(billingPeriod)) {
            return suite ? 3.99 : 2.99;
        }
        return suite ? 19.99 : 14.99;
    }

    private static boolean isPurchased(LicenseData license) {
        try {
            String isForever = nonNull(license.getIsForever());
            String isSubscribed = nonNull(license.getIsSubscribed());
            // A license counts as bought when either flag is exactly "1"; any exception means not
            // bought.
            return "1".equals(isForever) || "1".equals(isSubscribed);
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean isInternalProduct(LicenseData license) {
        try {
            return mentionsOwnProduct(license.getName())
                    || mentionsOwnProduct(license.getVoucherId())
                    || mentionsOwnProduct(license.getVoucherName());
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean mentionsOwnProduct(String value) {
        if (value == null) {
            return false;
        }
        String lowerCaseValue = value.toLowerCase(java.util.Locale.US);
        // Matching is case-insensitive because it runs on a US-locale lowercase copy.
        return lowerCaseValue.contains("zentaza.") || lowerCaseValue.contains("com.dalnolor.");
    }

    private static boolean isRecent(LicenseData license) {
        // Uses whichever of updatedAt and createdAt is later; when neither parses, both give 0 and
        // the license counts as recent.
        long timestamp = Math.max(parseTimestamp(license.getUpdatedAt()), parseTimestamp(license.getCreatedAt()));
        if (timestamp <= 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Accepts timestamps at most one day ahead of now and at most 14 days behind: 3 days ago
        // passes, 20 days ago does not.
        return timestamp <= now + DateUtils.DAY_IN_MILLIS
                && now - timestamp <= 14 * DateUtils.DAY_IN_MILLIS;
    }

    public static void observeProduct(Context context, String accountId, String productId) {
        try {
            // A missing context, account or product makes this a no-op.
            if (context == null || accountId == null || accountId.length() == 0 || productId == null) {
                return;
            }
            Context app = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            SingleSignOn.fetchLicense(accountId, productId, (LicenseData license) -> {
                try {
                    // Only licenses with a forever or subscription flag are reported, and the
                    // previous state is read from Utility when the callback runs.
                    if (license == null || !isPurchased(license)) {
                        return;
                    }
                    reportPurchase(app, license, Utility.isLicensed(app), Utility.getLicenseEndDate(app),
                            Utility.getIsForeverLicense(app), Utility.getProductId(app), Utility.isValidSubscription(app));
                } catch (Exception ex) {
                    Utility.logError("observeProduct callback", "WebPurchaseReporter", ex);
                }
            });
        } catch (Exception ex) {
            Utility.logError("observeProduct", "WebPurchaseReporter", ex);
        }
    }

    // Flush a pending web_purchase queued while Analytics was disabled/not yet initialized.
    public static synchronized void onAnalyticsReady(Context context) {
        if (context == null) {
            return;
        }
        try {
            Context app = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            // Nothing is flushed while analytics is disabled or not yet created; the queue stays
            // for a later call.
            if (!isAnalyticsEnabled(app) || KidsLauncher.getAnalytics() == null) {
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            for (String prefix : prefixes) {
                String token = prefs.getString(pendingTokenKey(prefix), null);
                // Skips prefixes with nothing queued or whose queued state was already reported.
                if (token == null
                        || token.equals(prefs.getString(reportedKey(prefix), null))) {
                    continue;
                }
                String value = prefs.getString(pendingValueKey(prefix), null);
                // A queued entry without a period falls back to year.
                String billingPeriod = prefs.getString(pendingPeriodKey(prefix), "year");
                double amount = 0;
                try {
                    amount = value != null ? Double.parseDouble(value) : 0;
                } catch (Exception ignored) {
                }
                // An unreadable or non-positive value leaves the entry queued but unsent.
                if (amount <= 0) {
                    continue;
                }
                if (sendEvent(prefix, amount, billingPeriod)) {
                    prefs.edit()
                            .putString(reportedKey(prefix), token)
                            .remove(pendingTokenKey(prefix))
                            .remove(pendingValueKey(prefix))
                            .remove(pendingPeriodKey(prefix))
                            .apply();
                }
            }
        } catch (Exception ex) {
            Utility.logError("onAnalyticsReady", "WebPurchaseReporter", ex);
        }
    }

    public static void onApplied(Context context, LicenseData data, boolean licenseFound,
                                 boolean hadLicense, String previousExpireAt,
                                 boolean previousForever, String previousProduct,
                                 boolean previousSubscribed) {
        // Only a found license is reported, and here the previous-state values come from the
        // caller instead of Utility.
        if (!licenseFound || data == null || context == null) {
            return;
        }
        try {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            reportPurchase(appContext, data, hadLicense, previousExpireAt,
                    previousForever, previousProduct, previousSubscribed);
        } catch (Exception ex) {
            Utility.logError("onApplied", "WebPurchaseReporter", ex);
        }
    }

    private static long parseTimestamp(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Reduces ISO-like text to a date or date-time: T becomes a space, and fractional
            // seconds, a + offset and a trailing Z are cut, so yyyy-MM-ddTHH:mm:ss.SSS+hh:mm
            // becomes yyyy-MM-dd HH:mm:ss.
            String normalized = value.trim().replace('T', ' ');
            if (normalized.length() == 0) {
                return 0;
            }
            int dot = normalized.indexOf('.');
            if (dot > 0) {
                normalized = normalized.substring(0, dot);
            }
            int plus = normalized.indexOf('+');
            if (plus > 0) {
                normalized = normalized.substring(0, plus);
            }
            if (normalized.endsWith("Z")) {
                normalized = normalized.substring(0, normalized.length() - 1);
            }
            normalized = normalized.trim();
            // Ten characters or fewer are read as a bare date. Because any offset has been
            // removed, the text is read in the device's default time zone.
            String pattern = normalized.length() <= 10
                    ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, java.util.Locale.US);
            // Parsing is strict, so an impossible date such as month 13 fails and returns 0.
            formatter.setLenient(false);
            Date parsed = formatter.parse(normalized);
            return parsed == null ? 0 : parsed.getTime();
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static String pendingPeriodKey(String prefix) {
        return "web_purchase_pending_period_" + prefix;
    }

    private static String pendingTokenKey(String prefix) {
        return "web_purchase_pending_token_" + prefix;
    }

    private static String pendingValueKey(String prefix) {
        return "web_purchase_pending_value_" + prefix;
    }

    /**
     * Forever licenses are lifetime. Otherwise words in the name and voucher fields decide, with
     * year or annual checked before month. Failing that, the days left decide: 30 days gives
     * month, 200 gives year, and an error leaves 0 and so month.
     */
    private static String billingPeriod(LicenseData license, boolean forever) {
        if (forever) {
            return "lifetime";
        }
        String text = (nonNull(license.getName()) + " "
                + nonNull(license.getVoucherId()) + " "
                + nonNull(license.getVoucherName())).toLowerCase(java.util.Locale.US);
        if (text.contains("year") || text.contains("annual")) {
            return "year";
        }
        if (text.contains("month")) {
            return "month";
        }
        int duration = 0;
        try {
            if (license.getIsForever() != null && license.getExpireAt() != null) {
                duration = Utility.daysRemaining(license.getIsForever(), license.getExpireAt());
            }
        } catch (Exception ignored) {
        }
        return duration <= 60 ? "month" : "year";
    }

    private static String productKey(LicenseData license) {
        // Any product id other than kw, in any case and including null, is counted as kp.
        return "kw".equals(nonNull(license.getProductId()).toLowerCase(java.util.Locale.US))
                ? "kw" : "kp";
    }

    private static String reportedKey(String prefix) {
        return "web_purchase_reported_" + prefix;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static boolean isAnalyticsEnabled(Context context) {
        try {
            // Any error reading the privacy setting counts as analytics disabled.
            return Utility.getPrivacySetting(context, Utility.PrivacySettings.analytics);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean sendEvent(String product, double value, String billingPeriod) {
        try {
            // Returns false without logging when analytics is missing or the value is not
            // positive; true means the bundle was passed to Utility.logEventBundle.
            if (KidsLauncher.getAnalytics() == null || value <= 0) {
                return false;
            }
            Bundle b = new Bundle();
            b.putDouble("value", value);
            b.putString("currency", "USD");
            b.putString("purchase_source", "web");
            b.putString("product", product);
            b.putString("billing_period", billingPeriod);
            // the value is an estimated list price, not the charged amount
            b.putString("value_source", "estimate");
            Utility.logEventBundle("web_purchase", b);
            return true;
        } catch (Exception ex) {
            Utility.logError("send", "WebPurchaseReporter", ex);
            return false;
        }
    }

    private static String fingerprint(LicenseData data, String product) {
        return product
                + "|" + nonNull(data.getIsForever())
                + "|" + nonNull(data.getIsSubscribed())
                + "|" + nonNull(data.getExpireAt());
    }
}
