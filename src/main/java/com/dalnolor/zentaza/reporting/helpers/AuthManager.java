/*
 * Reads the _id of the first user row once, at construction, and exposes it. The value -1 means
 * there was no cursor, no row or an error during the lookup.
 */
package com.dalnolor.zentaza.reporting.helpers;

import android.content.Context;
import android.database.Cursor;

import com.dalnolor.zentaza.Utility;
import db.ZentaZaDbUtils;

public class AuthManager {

    private long userId = -1;

    public AuthManager( Context context) {
        initDefaultUser(context);
    }

    public long getUserId() {
        return userId;
    }

    private void initDefaultUser(Context context) {
        try {
            Cursor c = ZentaZaDbUtils.getUserCursor(context);
            if (c!=null) {
                if (c.moveToFirst()) {
                    // getInt narrows the id to int before it is widened to the long field.
                    userId =c.getInt(c.getColumnIndex("_id"));
                }
                c.close();
            }else{
                userId = -1;
            }
        } catch (Exception e) {
            // On error the exception is logged and userId keeps -1.
            Utility.logError("initDefaultUser", "AuthManager", e);

        }
    }
}
