/*
 * Holds a parcelable user record (name, email, devices) and static helpers around the Firebase ID
 * token, sign-in state and account setup. Callers get a token from getValidTokenForApiCall, which
 * returns the stored token while it is more than five minutes from expiry and otherwise goes
 * through refreshToken. refreshToken always answers its callback, with the new token or with null
 * and -1, so callers waiting on a latch are released on success and failure alike. When a request
 * fails with a response that isFirebaseAuthFailure recognises, forceRefreshTokenForRetry fetches a
 * fresh token for the retry. updateFirebaseUserSettings records a newly signed-in user and clears
 * the login-expired flag that failed refreshes set.
 */
package com.dalnolor.zentaza.firebase.model;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import common.ReportingClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.PinLockIntegration;
import com.dalnolor.zentaza.CloudSyncTask;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.SettingsActivity;
import com.dalnolor.zentaza.inapp.WebPurchaseReporter;
import com.dalnolor.library.singlesignon.SingleSignOn;

import vpn.VpnConsentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.notify.ZentaZaNotifier;

/**
 * The keep annotation stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class KPFirebaseUser implements Parcelable {
    public static final Creator<KPFirebaseUser> CREATOR = new Creator<KPFirebaseUser>() {
        @Override
        public KPFirebaseUser createFromParcel(Parcel in) {
            return new KPFirebaseUser(in);
        }

        @Override
        public KPFirebaseUser[] newArray(int size) {
            return new KPFirebaseUser[size];
        }
    };
    private static final String TAG = "KPFirebaseUser";
    /**
     * Upper bound on how long the blocking helpers wait for refreshToken's callback.
     */
    private static final long TOKEN_REFRESH_TIMEOUT_SECONDS = 10;
    /**
     * Fixed id so updateFirebaseUserSettings can cancel the re-login notification after a new
     * sign-in.
     */
    private static final int EXPIRY_NOTIFICATION_ID = 57123;
    /**
     * Five minutes (5 × 60 × 1000 = 300000 ms). A token that expires at 12:00:00 is reused only
     * until 11:55:00, after which a refresh starts.
     */
    private static final long EXPIRY_BUFFER_MS = 5 * 60 * 1000;
    /**
     * Instance fields that the parcel methods write and read.
     */
    private String name;
    private String email;
    private List<Device> devices;

    public KPFirebaseUser() {
        devices = new ArrayList<>();
    }

    /**
     * Returns null for a user who is not signed in through Firebase. Otherwise it returns a token
     * that may be stale, depending on the thread and on whether the refresh succeeds.
     */
    public static String getValidTokenForApiCall(Application application) {
        if (!Utility.isFirebaseUser(application)) {
            return null;
        }

        String tokenFromStorage = Utility.getFirebaseToken(application);
        // The expiry is in milliseconds, and -1 means no expiry is stored, which always leads to a
        // refresh.
        long expiryTimeT = Utility.getFirebaseTokenExpiry(application);

        // Check if current token is valid (not expired and has buffer time)
        if (tokenFromStorage != null && !tokenFromStorage.isEmpty() &&
                expiryTimeT != -1 && System.currentTimeMillis() < (expiryTimeT - EXPIRY_BUFFER_MS)) {
            return tokenFromStorage;
        }

        // Token is invalid/expired - check if we're on UI thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // NEVER wait on main thread - this would cause ANR
            try {
                // Start refresh but don't wait - let next API call get the new token
                refreshToken(application, null);
                // Return the current token (even if expired) to avoid blocking UI
                // The caller can handle 401 responses and retry if needed
                return tokenFromStorage;
            } catch (Exception e) {
                Utility.logError("Exception during token refresh on main thread", TAG, e);
                return tokenFromStorage;
            }
        }

        // Background thread: refresh token synchronously with timeout
        CountDownLatch tokenRefreshLatch = new CountDownLatch(1);

        try {
            // The callback only counts down the latch. Failure paths in refreshToken also call it
            // (with null), so the wait ends early on errors too.
            refreshToken(application, (newToken, newExpiryTime) -> {
                tokenRefreshLatch.countDown();
            });

            // On timeout the method still returns whatever is stored. Failed refreshes never
            // overwrite the stored token, so that can be the old expired one.
            boolean completed = tokenRefreshLatch.await(TOKEN_REFRESH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!completed) {
                Utility.logError("Token refresh timed out after " + TOKEN_REFRESH_TIMEOUT_SECONDS + " seconds", TAG);
            }
        } catch (InterruptedException e) {
            Utility.logError("Token refresh wait interrupted", TAG, e);
            // Restores the interrupt flag that await cleared, so the caller can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Utility.logError("Exception during token refresh on background thread", TAG, e);
        }

        // Return the newly refreshed token (or current one if refresh failed)
        return Utility.getFirebaseToken(application);
    }

    /**
     * Returns true only for a 401 whose message names a Firebase failure. For example, 401 with
     * {"code":401,"message":"Firebase token expired"} gives true; 403, or 401 with a null or empty
     * message, gives false.
     */
    public static boolean isFirebaseAuthFailure(int responseCode, String errorMessage) {
        if (responseCode != 401) {
            return false;
        }
        if (errorMessage == null || errorMessage.isEmpty()) {
            return false;
        }
        return errorMessage.contains("Firebase authentication failed")
                || (errorMessage.contains("\"code\":401") && errorMessage.contains("Firebase"));
    }

    /**
     * Unlike getValidTokenForApiCall, this always forces a refresh and returns only a freshly
     * fetched token. It returns null on failure or after the 10 second timeout, and it blocks the
     * calling thread while it waits.
     */
    public static String forceRefreshTokenForRetry(Application application) {
        if (!Utility.isFirebaseUser(application)) {
            return null;
        }

        AtomicReference<String> tokenRef = new AtomicReference<>(null);
        CountDownLatch refreshLatch = new CountDownLatch(1);

        try {
            refreshToken(application, (newToken, newExpiryTime) -> {
                // The reference is set before the countdown, so the value read after await comes
                // from this refresh.
                tokenRef.set(newToken);
                refreshLatch.countDown();
            });

            boolean completed = refreshLatch.await(TOKEN_REFRESH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!completed) {
                Utility.logError("Force token refresh timed out after " + TOKEN_REFRESH_TIMEOUT_SECONDS + " seconds", TAG);
            }
        } catch (InterruptedException e) {
            Utility.logError("Force token refresh wait interrupted", TAG, e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Utility.logError("Exception during force token refresh", TAG, e);
            refreshLatch.countDown();
        }

        return tokenRef.get();
    }

    /** Gets the new token and its expiry in milliseconds, or null and -1 when the refresh failed. */
    public interface TokenRefreshCallback {
        void onTokenRefreshed(String token, long expiryTime);
    }

    /**
     * Each precondition failure is thrown as IllegalStateException so that a single catch logs it
     * and answers the callback once with null and -1. A missing current user also marks the login
     * as expired.
     */
    public static void refreshToken(Application application, TokenRefreshCallback callback) {
        try {
            if (!Utility.isFirebaseUser(application)) {
                throw new IllegalStateException("Not a firebase user");
            }

            // The refresh is skipped unless Utility.isNetworkConnected returns true.
            if (!Utility.isNetworkConnected(application)) {
                throw new IllegalStateException("Not connected to internet");
            }
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                setRequiresFirebaseSignIn(application);
                throw new IllegalStateException("Failed to fetch logged in user info");
            }
        } catch (IllegalStateException e) {
            Utility.logError(e.getMessage(), TAG);
            if (callback != null) {
                callback.onTokenRefreshed(null, -1);
            }
            return;
        }

        // getIdToken(true) asks the server for a new token even when the cached one is still
        // valid; both listeners run later, after this method has already returned.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(getTokenResult -> {
            String newToken = getTokenResult.getToken();
            // The expiration timestamp is in seconds, and it is stored in milliseconds to match
            // the check in getValidTokenForApiCall; for example, 3600 becomes 3600000.
            long expiryTimeT = getTokenResult.getExpirationTimestamp() * 1000;
            Utility.setFirebaseToken(application, newToken);
            Utility.setFirebaseTokenExpiry(application, expiryTimeT);
            Utility.logVerbose("Token refreshed, new expiry " + new Date(expiryTimeT), TAG);
            if (callback != null) {
                callback.onTokenRefreshed(newToken, expiryTimeT);
            }
        }).addOnFailureListener(e -> {
            Utility.logError("Token refreshed failed ", TAG, e);
            // A failed refresh marks the login as expired; updateFirebaseUserSettings clears the
            // flag after the next sign-in.
            setRequiresFirebaseSignIn(application);
            if (callback != null) {
                callback.onTokenRefreshed(null, -1);
            }
        });
    }

    public static void setRequiresFirebaseSignIn(Application application) {
        Utility.setLoginExpired(application, true);
    }

    /**
     * Builds a notification whose tap opens SettingsActivity, passing the manage_account string
     * resource id as the extra so the account screen is shown.
     */
    private static void notifyForRelogin(Application application) {
        NotificationManager mNotificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }
        // Posts to the "DEFAULT" channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(application, "DEFAULT");
        notificationBuilder.setSmallIcon(R.drawable.kp_notification_1);

        notificationBuilder.setContentTitle(application.getString(R.string.firebase_login_expired));
        notificationBuilder.setContentText(application.getString(R.string.firebase_login_desc));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(application.getString(R.string.firebase_login_desc));

        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);


        Intent notificationIntent = new Intent(application, SettingsActivity.class);
        notificationIntent.putExtra("EXTRA_NAVIGATE_TO_SETTINGS", R.string.manage_account);
        PendingIntent contentPendingIntent;
        // From API 31 a PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT with the
        // fixed request code 11 replaces the extras of an existing matching intent instead of
        // creating another one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentPendingIntent = PendingIntent.getActivity(
                    application
                    , 11
                    , notificationIntent
                    , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            contentPendingIntent = PendingIntent
                    .getActivity(application
                            , 11
                            , notificationIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder.setContentIntent(contentPendingIntent);

        mNotificationManager.notify(EXPIRY_NOTIFICATION_ID, notificationBuilder.build());
    }


    /**
     * Signs out of FirebaseAuth and clears the local Firebase-user flag; the stored token and
     * email are not touched here.
     */
    public static void signOut(Context context) {

        FirebaseAuth.getInstance().signOut();
        Utility.setIsFirebaseUser(context, false);
        Utility.logMessageWithContext("/SSOCUnlinkalled", context);
    }

    /**
     * Does nothing for a user who is not signed in through Firebase. Otherwise it suspends an
     * enabled pin-lock integration before signing out, and any exception is logged.
     */
    public static void unlinkAndSignOut(Context context) {
        try {
            if (Utility.isFirebaseUser(context)) {
                PinLockIntegration pinIntegration = (PinLockIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
                if (pinIntegration != null && pinIntegration.isEnabled(context)) {
                    pinIntegration.suspend(context);
                }
                signOut(context);
            }

        } catch (Exception e) {
            Utility.logError("Failed while unlink+signout", TAG);
        }
    }

    /**
     * Records a newly signed-in user: ids, email, auth providers, license, reporting token and
     * notification token. It then clears the expired-login state and starts a cloud sync.
     */
    public static void updateFirebaseUserSettings(final Context context, final FirebaseUser user) {

        Utility.setUserId(context, user.getUid());
        Utility.setFirebaseUserId(context, user.getUid());
        VpnConsentManager.onUserChanged();
        // When a stored email exists and differs from the new user's, the saved and verified flags
        // are reset so they do not carry over to another account. With no stored email nothing is
        // reset.
        if (Utility.getUserEmail(context) != null && !Utility.getUserEmail(context).equals(KPFirebaseUser.getEmail(user))) {
            Utility.setUserEmailSaved(context.getApplicationContext(), false);
            Utility.setIsEmailVerified(context.getApplicationContext(), false);
        }
        Utility.setUserEmail(context, getEmail(user));
        Utility.setIsFirebaseUser(context, true);

        List<? extends UserInfo> userProviders = user.getProviderData();
        // Marks password login as available as soon as any provider is "password"; nothing in this
        // method sets it back to false.
        for (UserInfo providerProfile : userProviders) {
            if (providerProfile.getProviderId().equals("password")) {
                Utility.setPasswordAuthenticationAvailable(context, true);
                break;
            }
        }

        try {

            // The license is fetched only above API level 20.
            if (GlobalDataHolder.sdkVersion > 20) {
                AsyncTask.execute(() -> {
                    try {
                        // The license is fetched on a background thread; its callback applies the
                        // license, starts observing web purchases and saves the pin under the
                        // current user id.
                        SingleSignOn.fetchLicense(user.getUid(), "kp", licenseDetails -> {
                            try {
                                Utility.applyLicenseDetails(licenseDetails, context.getApplicationContext());
                                WebPurchaseReporter.observeProduct(context.getApplicationContext(), user.getUid(), "kw");
                                PinLockIntegration pinIntegration = (PinLockIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
                                if (pinIntegration != null) {
                                    pinIntegration.savePin(context.getApplicationContext(), Utility.getUserId(context.getApplicationContext()));
                                }
                            } catch (Exception e) {
                                Utility.logError("Failed to set license details", TAG, e);
                            }
                        });
                    } catch (Exception e) {
                        Utility.logError("Failed to get license", TAG, e);
                    }
                });
            }
            try {
                // A second forced token fetch whose result is stored and sent to ReportingClient
                // off the main thread. The expiry is not updated here, and if the task failed,
                // getResult throws and the error is logged.
                user.getIdToken(true)
                        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            public void onComplete(Task<GetTokenResult> task) {
                                try {
                                    String token = task.getResult().getToken();
                                    Utility.setFirebaseToken(context.getApplicationContext(), token);
                                    AsyncTask.execute(() -> {
                                        ReportingClient c = new ReportingClient(context.getApplicationContext());
                                        c.requestToken(Utility.getUserEmail(context.getApplicationContext()), token);
                                    });
                                } catch (Exception e) {
                                    Utility.logError("Error while communicating token", TAG, e);
                                }


                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            ZentaZaNotifier.getInstance().fetchFirebaseToken();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.cancel(EXPIRY_NOTIFICATION_ID);
            }

            // Clears the flag set by setRequiresFirebaseSignIn now that a valid sign-in has
            // happened.
            Utility.setLoginExpired(context, false);

        } catch (Exception e) {
            Utility.logError("Failed to get license", TAG, e);
        }
        // The sync sits outside the try, so it starts even if a step above threw.
        new CloudSyncTask(context.getApplicationContext(), true, true).execute(null, null, null);

    }

    /**
     * Returns the account email when it matches Patterns.EMAIL_ADDRESS and the display name
     * otherwise. A null email makes the matcher throw, which is logged, and null is returned.
     */
    public static String getEmail(FirebaseUser user) {
        String email = null;
        try {
            email = user.getEmail();
            if (!Patterns.EMAIL_ADDRESS.matcher(
                    user.getEmail()).matches()) {
                email = user.getDisplayName();
            }
        } catch (Exception e) {
            Utility.logError("getEmail", TAG, e);
        }
        return email;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "KPFirebaseUser{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", devices=" + devices +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, email, devices must match the reads in the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeTypedList(this.devices);
    }

    /**
     * Copies the raw email without the pattern check that the static getEmail applies, and starts
     * with an empty device list.
     */
    public KPFirebaseUser(FirebaseUser user) {
        this.name = user.getDisplayName();
        this.email = user.getEmail();
        this.devices = new ArrayList<>();
    }

    protected KPFirebaseUser(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        // Rebuilds the device list with Device.CREATOR, in the same order writeToParcel used.
        this.devices = in.createTypedArrayList(Device.CREATOR);
    }
}
