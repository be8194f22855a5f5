package com.dalnolor.kidsplacestore.license;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The Licenser object checks the license of the app by querying the license
 * content provider of the installed store app, and keeps a valid result in memory.
 * 
 * @see LicenseResult
 */
public final class Licenser {

    private enum LicenseState {
        NO_INTERNET,
        NO_ZENTAZA_STORE,
        NO_SERVER,
        CONNECTIVITY_ERROR,
        APP_PACKAGENAME_ERROR,
        USER_ERROR
    }

    // singleton instance
    private static Licenser instance = null;


    // the last result, reused while it is valid and not expired
    private static LicenseResult cachedResult;

    /**
     * Public singleton accessor method.
     *
     * @return The unique instance of this class.
     */
    public static Licenser getInstance() {
        // if instance is null, initialize
        if (instance == null) {
            instance = new Licenser();
        }
        return instance;
    }

    private boolean isZentaZaStoreInstalled(Context context) {

            final List<ApplicationInfo> packages = context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            List<String> packageNames = new ArrayList<String>();

            boolean isInstalled = false;
            for (ApplicationInfo applicationInfo : packages) {
                packageNames.add(applicationInfo.packageName);
                if (applicationInfo.packageName.startsWith("com.dalnolor.kidsplacestore")) {
                    LicenserConstants.setPackageName(applicationInfo.packageName);
                    isInstalled = true;
                    break;
                }
            }

    return isInstalled;
    }

    public LicenseResult checkLicense(Activity activity) {
    	try{
            if (cachedResult != null && cachedResult.isValid() && !cachedResult.isExpired()) {
                return cachedResult;
            } else if (!isZentaZaStoreInstalled(activity)) {
                return new LicenseResult(false, String.valueOf(LicenseResult.ReasonCode.NO_ZENTAZA_STORE), null);
            }else {
                cachedResult = queryLicense(activity);
            }
        }catch(Exception ex){}

    	return cachedResult;

    }

    protected LicenseResult queryLicense(Context activity){
        LicenseResult licenseResult = null;
        Cursor cursor = activity.getContentResolver().query(Uri.parse(LicenserConstants.getLicenseUri()), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            licenseResult = new LicenseResult(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return licenseResult;
    }
}
