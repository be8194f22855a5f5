/*
 * Launches single sign-on from an activity or fragment and handles its result under the same
 * request code. A successful result carries a FirebaseUser extra that is saved to settings,
 * checked for being a new account, followed by a PIN send task and, optionally, the PIN recovery
 * screen. The handlers return true only on that path; cancel, the forgot-password code, a missing
 * user and exceptions all give false.
 */
@file:JvmName("SignInHelper")

package app.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseUser
import com.dalnolor.zentaza.PinRecoveryActivity
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.SendPinTask
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser
import com.dalnolor.library.singlesignon.SingleSignOn

fun Activity.handleSignInResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
    processSignInResult(requestCode, resultCode, data)

fun Activity.processSignInResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    showPinRecovery: Boolean = true,
    showBilling: Boolean = true,
): Boolean {
    // Only results for the code used by startSignIn and startSignInFromFragment are handled;
    // anything else returns false untouched.
    if (requestCode != 9961) {
        return false
    }

    try {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val user = data?.getParcelableExtra<FirebaseUser>("user")
                user?.let {
                   KPFirebaseUser.updateFirebaseUserSettings(this, user)
                    val isNewUser = it.isNewUser()

                    // A new account gets its purchase-info-seen flag cleared; existing accounts
                    // keep theirs.
                    if (isNewUser) {
                        Utility.setIsPurchaseInfoSeen(this, false)
                    }

                    Utility.setIsNewUser(this, isNewUser)

                    SendPinTask(applicationContext, true, true).execute(null, null, null)

                    Utility.logVerbose("IsPurchaseInfoSeen", " ${Utility.isFirebaseUser(this)} ${Utility.getFirebaseUserId(this)} ${Utility.getUserId(this)} ${Utility.getUserEmail(this)} $isNewUser ${Utility.isPaidUser(this)}")

                    if (showPinRecovery) {
                        openPinRecovery()
                    }

                    Utility.logEvent("/SSOSuccess")
                    return true
                } ?: run {
                    Toast.makeText(applicationContext, R.string.setup_user_error, Toast.LENGTH_SHORT).show()
                    Utility.logEvent("/SSOError")
                    return false
                }
            }
            Activity.RESULT_CANCELED -> {
                Utility.logEvent("SSOCancelled")
                return false
            }
            // Result code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); it opens the
            // forgot-password page and still counts as not signed in.
            2 -> {
                openForgotPassword()
                return false
            }
        }
    } catch (e: Exception) {
        // Any exception from the branches above is reported and falls through to false.
        Utility.reportException("Failed after SSO call", "AccountSetupActivity", e, true)
    }
    return false
}

fun Fragment.handleFragmentSignInResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    showPinRecovery: Boolean = true,
    showBilling: Boolean = true,
): Boolean {
    // A detached fragment has no activity, so the result is reported as unhandled.
    val activity = activity ?: return false
    return activity.processSignInResult(requestCode, resultCode, data, showPinRecovery, showBilling)
}

fun FirebaseUser?.isNewUser(): Boolean {
    // A null receiver or null metadata counts as not new; otherwise equal timestamps mean new,
    // e.g. last sign-in 1000 and creation 1000 give true, 1000 and 900 give false.
    if (this?.metadata != null) {
        val lastSignIn = metadata!!.lastSignInTimestamp
        val createdAt = metadata!!.creationTimestamp
        Utility.logVerbose("lastSignIn: $lastSignIn creationTime: $createdAt", "AccountSetupActivity")
        if (lastSignIn == createdAt) {
            return true
        }
    }
    return false
}

fun Activity.openPinRecovery() {
    val intent = Intent(applicationContext, PinRecoveryActivity::class.java)
    startActivity(intent)
}

fun Activity.openForgotPassword() {
    val uri = Uri.parse("https://app.vendor.example/forgotpass")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    try {
        Utility.logEvent("/SSOForgotPassword")
        startActivity(intent)
    } catch (e: Exception) {
        // If starting the view intent fails, a toast is shown instead, and a failure there is
        // ignored too.
        try {
            Toast.makeText(applicationContext, R.string.crash_notif_ticker_text, Toast.LENGTH_SHORT).show()
        } catch (ignore: Exception) { }
    }
}

/**
 * Both launch functions use this builder, so activity and fragment sign-ins send the same options.
 */
private fun Context.buildSignInOptions(): SingleSignOn.Builder {
    val logoUrl = Utility.getUserId(this)
    val builder = SingleSignOn.Builder(getString(R.string.default_web_client_id))
        .setAppName("https://vendor.example/kids-place-privacy-policy/")
        .setDeviceId(getString(R.string.home_title))
        .setPolicyVersion(R.drawable.ic_launcher_home)
        .setLogoUrl(logoUrl)
        .setShowGoogleSignOn(true)
    
    return builder
}

fun Activity.startSignIn() {
    buildSignInOptions().launchFromActivity(this, 9961, null)
    Utility.logEvent("/SSOCalled")
}

fun Fragment.startSignInFromFragment() {
    // Without a context nothing is launched or logged.
    val context = context ?: return
    this.context?.buildSignInOptions()?.launchFromFragment(this, 9961, null)
    Utility.logEvent("/SSOCalled")
}
