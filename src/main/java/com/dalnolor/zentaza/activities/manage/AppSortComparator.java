/*
 * Orders KidsApplication items by one of two keys, chosen by the sortOrder given to the
 * constructor: 0 compares display labels alphabetically, and 1 puts the most recently installed
 * package first, using PackageManager install times.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalnolor.zentaza.model.KidsApplication;

import java.util.Comparator;

public class AppSortComparator implements Comparator<KidsApplication> {
    private Context context;
    int sortOrder;
    //0 - AppName , 1 - Installed date
    private PackageManager packageManager;

    public AppSortComparator(Context context, int sortOrder) {
        this.context = context;
        this.sortOrder = sortOrder;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int compare(KidsApplication lhs, KidsApplication rhs) {
        if (this.sortOrder == 0) {
            // String.compareTo is case-sensitive, so uppercase labels sort before lowercase ones.
            return lhs.getDisplayLabel().compareTo(rhs.getDisplayLabel());
        }
        if (this.sortOrder == 1) {
            // When a package lookup fails, its time stays 0, so that app sorts after every app
            // whose time was found.
            long lhsFirstInstalledTime = 0,
                    rhsFirstInstalledTime = 0;
            try {
                lhsFirstInstalledTime = packageManager.getPackageInfo(lhs.packageName, 0).firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                rhsFirstInstalledTime = packageManager.getPackageInfo(rhs.packageName, 0).firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The order is reversed so newer apps come first: lhs 2000 against rhs 1000 returns
            // -1.
            if (lhsFirstInstalledTime > rhsFirstInstalledTime) {
                return -1;
            } else if (rhsFirstInstalledTime > lhsFirstInstalledTime) {
                return 1;
            } else {
                return 0;
            }
        }
        // Any other sortOrder treats every pair as equal.
        return 0;
    }

}
