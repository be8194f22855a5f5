/*
 * Lets other components validate the PIN, read the PIN hint, edit a whitelist kept by
 * ZentaZaService and run service commands (lock, pause, resume, exit) through content-provider
 * calls instead of a database. Each method dispatches on the URI matcher: query answers with a
 * one-row MatrixCursor, insert and delete pass a package name to the whitelist, and update runs
 * the commands. insert, delete and update log exceptions, while query has no catch and lets them
 * reach the caller.
 */
package com.dalnolor.zentaza.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.RemoteLockIntentService;

import java.util.Objects;

/**
 * Content provider that provides access to the authentication functionality
 */
public class AuthenticationProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.dalnolor.zentaza.providers.AuthenticationProvider");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int VALIDATE_PIN = 1;
    private static final int GET_PIN_HINT = 2;
    private static final int ADD_TO_WHITELIST = 3;
    private static final int REMOVE_FROM_WHITELIST = 4;
    private static final int LOCK_ZENTAZA = 5;
    private static final int PAUSE_ZENTAZA = 6;
    private static final int RESUME_ZENTAZA = 7;
    private static final int EXIT_ZENTAZA = 8;
    private static final int REMOTE_LOCK = 9;

    static {
        // The * wildcard matches any single segment, so validatePin/1234 yields the path segments
        // ["validatePin", "1234"].
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "validatePin/*", VALIDATE_PIN);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "getPinHint", GET_PIN_HINT);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "addToWhiteList", ADD_TO_WHITELIST);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "removeFromWhiteList", REMOVE_FROM_WHITELIST);

        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "lockZentaZa", LOCK_ZENTAZA);
        // The paths pauseKPService and resumeKPService are the names callers must use for pause
        // and resume.
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "pauseKPService", PAUSE_ZENTAZA);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "resumeKPService", RESUME_ZENTAZA);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "exitZentaZa", EXIT_ZENTAZA);

        uriMatcher.addURI("com.dalnolor.zentaza.providers.AuthenticationProvider", "remote_lock", REMOTE_LOCK);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // The package to remove comes in selection, not as SQL; an unmatched URI returns -1,
            // which sets it apart from the 0 returned after a handled call.
            switch (uriMatcher.match(uri)) {
                case REMOVE_FROM_WHITELIST:
                    ZentaZaService.removeFromWhiteList(selection);
                    break;
                default:
                    return -1;
            }
        } catch (Exception e) {
            Utility.logError("delete", "AuthenticationProvider", e);
        }
        // 0 is returned both after a successful removal and after a logged exception.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            switch (uriMatcher.match(uri)) {
                case ADD_TO_WHITELIST:
                    // The package name is read from the "package_name" value; insert returns null
                    // in every case, so its result carries no success signal.
                    ZentaZaService.addToWhiteList(values.getAsString("package_name"));
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            Utility.logError("insert", "AuthenticationProvider", e);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor resultCursor = null;
        // No try/catch here, so an exception from the Utility calls propagates to the caller.
        switch (uriMatcher.match(uri)) {
            case GET_PIN_HINT:
                final String[] columnNames = {"_id", "pinhint"};
                if (resultCursor != null) {
                    resultCursor.close();
                }

                resultCursor = new MatrixCursor(columnNames);
                String pinHint = Utility.getPinHint(getContext());
                // The hint is returned as a single row with _id 1.
                resultCursor.addRow(new Object[]{1, pinHint});
                break;
            case VALIDATE_PIN:
                final String[] columnNamesPin = {"_id", "pin_result"};
                if (resultCursor != null) {
                    resultCursor.close();
                }

                resultCursor = new MatrixCursor(columnNamesPin);
                // The matcher pattern guarantees a second segment, so get(1) is the PIN text after
                // validatePin/.
                String pin = uri.getPathSegments().get(1);
                int result = 0;
                // When no PIN is configured the result stays 0, the same as a wrong PIN; with a
                // configured PIN, validatePin/1234 returns the row {1, 1} only if validation
                // succeeds.
                if (Utility.isPinConfigured(getContext(), false)) {
                    result = Utility.validatePin(pin, getContext(), false, true, false) ? 1 : 0;
                }
                resultCursor.addRow(new Object[]{1, result});
                break;
            default:
                resultCursor = null;
                break;
        }

        return resultCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            switch (uriMatcher.match(uri)) {
                case LOCK_ZENTAZA:
                    // getAsBoolean returns null when the key is missing or cannot be converted,
                    // and this check prevents a NullPointerException on the unboxing below.
                    if (values != null && values.getAsBoolean("lock_zentaza") != null) {
                        boolean lockKP = values.getAsBoolean("lock_zentaza");
                        // The lock state is stored before the lock or unlock action is started.
                        Utility.setRemoteLocked(getContext(), lockKP);

                        if (lockKP) {
                            Intent intent = new Intent();
                            // Every value is copied as a string extra, so the flag itself travels
                            // as "true" along with any other keys the caller sent.
                            for (String key : values.keySet()) {
                                intent.putExtra(key, values.getAsString(key));
                            }
                            RemoteLockIntentService.enqueueUnlock(Objects.requireNonNull(this.getContext()), intent);
                        } else {
                            try {
                                // setPackage limits the unlock broadcast to receivers in this
                                // app's own package.
                                final Intent unlockBroadcastIntent = new Intent("com.dalnolor.zentaza.admin.UNLOCK_ACTION")
                                        .setPackage(Objects.requireNonNull(this.getContext()).getPackageName());

                                Objects.requireNonNull(this.getContext()).getApplicationContext().sendBroadcast(unlockBroadcastIntent);
                            } catch (Exception e) {
                                // a failed unlock broadcast is ignored
                            }
                        }
                    }
                    break;
                case PAUSE_ZENTAZA:
                    ZentaZaService.setServiceRunning(false);
                    break;
                case RESUME_ZENTAZA:
                    ZentaZaService.setServiceRunning(true);
                    break;
                // Exit order: stop the service flag, mark the process as exiting, run exitApp,
                // then start LaunchActivity with mode EXIT.
                case EXIT_ZENTAZA:
                    ZentaZaService.setServiceRunning(false);
                    GlobalDataHolder.setExiting(true);
                    LockManager.exitApp(this.getContext(), this.getContext().getPackageManager());
                    Intent bIntent = new Intent(this.getContext(), LaunchActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("mode", "EXIT");
                    bIntent.putExtras(extras);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // provider's context, not from an activity.
                    bIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getContext().startActivity(bIntent);
                    break;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Utility.logError("update", "AuthenticationProvider", e);
            return 0;
        }
        // Any matched command returns 1, including a lock call whose values lacked the
        // lock_zentaza flag.
        return 1;
    }
}
