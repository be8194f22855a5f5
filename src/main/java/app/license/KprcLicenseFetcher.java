/*
 * Decides from the server's license record whether a license is valid, and stores the answer with
 * AppLog. fetchLicenseDetails requests the record and hands it to applyLicenseDetails, which uses
 * daysUntilExpiry as one of three tests.
 */
package app.license;

import app.common.AppLog;

import android.content.Context;

import com.dalnolor.library.singlesignon.SingleSignOn;

import license.LicenseData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KprcLicenseFetcher {

    public static int daysUntilExpiry(String isForever, String expiryDate) {
        int days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendarUntil = Calendar.getInstance();
        Calendar calendarToday = Calendar.getInstance();

        try {
            long milisUntil, mlisToday;
            // The value "0" counts days to expiryDate itself, and any other value counts to ten
            // years after it.
            if (isForever.equalsIgnoreCase("0")) {
                Date date = sdf.parse(expiryDate);
                calendarToday.setTime(date);
                milisUntil = calendarToday.getTimeInMillis();
                mlisToday = Calendar.getInstance().getTimeInMillis();
            } else {
                Date dateTillEndofTime = sdf.parse(expiryDate);
                calendarUntil.setTime(dateTillEndofTime);
                calendarUntil.add(Calendar.YEAR, 10);
                milisUntil = calendarUntil.getTimeInMillis();
                mlisToday = calendarToday.getTimeInMillis();
            }
            long diff = milisUntil - mlisToday;
            // Integer division truncates toward zero: 36 hours left gives 1, and 12 hours past
            // expiry gives 0.
            days = (int) (diff / (1000 * 60 * 60 * 24));


        } catch (Exception e) {
            // A parse failure or a null argument leaves the result at 0.
            e.printStackTrace();
        }
        return days;

    }

    public static void fetchLicenseDetails(Context context, String userId) {
        SingleSignOn.fetchLicense(
                userId,
                "kprc",
                kpeiLicenseData -> applyLicenseDetails(kpeiLicenseData, context));
    }

    private static void applyLicenseDetails(LicenseData details, Context context) {
        boolean validLicense = false;
        try {
            if (details == null) {
                AppLog.setHasValidLicense(context, false);
                return;
            }

            // The license is valid when any of three holds: the days left are positive, the
            // subscribed flag parses to 1, or the forever flag is "1".
            boolean licenseDaysValid = KprcLicenseFetcher.daysUntilExpiry(details.getIsForever(), details.getExpireAt())>0;
            validLicense = licenseDaysValid;

            // A non-numeric flag throws here, and the catch skips the save, so the stored value
            // stays as it was.
            boolean licenseTypeValid = Integer.parseInt(details.getIsSubscribed()) == 1;
            validLicense = validLicense || licenseTypeValid;

            boolean licenedForever = details.getIsForever().equalsIgnoreCase("1");
            validLicense = validLicense || licenedForever;

            AppLog.setHasValidLicense(context, validLicense);
        } catch (Exception e) {
            AppLog.logError("setLicenseDetails::", "KPRCLicenseFetcher", e);
        }
    }
}
