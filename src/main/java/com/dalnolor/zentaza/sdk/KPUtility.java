package com.dalnolor.zentaza.sdk;

import android.content.Context;

import com.dalnolor.zentaza.ZentaZaService;

/**
 * Kids-mode state as companion code reads it: -1 when unknown, 1 while the blocking service
 * runs, 0 otherwise.
 */
public class KPUtility {
    public static int getKidsModeState(Context context) {
        if (context == null) {
            return -1;
        }
        return ZentaZaService.isServiceRunning() ? 1 : 0;
    }
}
