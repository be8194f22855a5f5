/*
 * Exposes a JavaScript-callable bridge so page script can ask the app to log out or open the
 * upgrade screen.
 */
package com.dalnolor.zentaza.activities.onboarding

import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser

/**
 * Keeps this class and its bridge method from being removed or renamed by code shrinking.
 */
@androidx.annotation.Keep
internal class WebAppInterface(private val context: android.content.Context) {
    // JavaScript will call this method
    @android.webkit.JavascriptInterface
    fun webToAppMessage(action: String, message: String?) {
        // Logout signs out, clears the stored Firebase-user flag, and finishes the activity only
        // when the context is one. Other actions, and the message argument, are ignored.
        if (action == "logout") {
            // Sign out the user
            KPFirebaseUser.signOut(context.applicationContext)

            Utility.setIsFirebaseUser(context.applicationContext, false)

            context.let {
                activity -> if(activity is android.app.Activity) activity.finish()
            }
        }
        else if (action == "inapp") {
            val intent = android.content.Intent(context, com.dalnolor.zentaza.inapp.InAppStartUpActivity::class.java)
            // Opens the in-app screen in upgrade mode.
            intent.putExtra("IS_FOR_UPGRADE", true)
            context.startActivity(intent)
        }
    }
}
