/*
 * Exposes one static call that ignores the activity and action it is given and invokes onComplete
 * at once.
 */
package com.dalnolor.zentaza.activities

import android.app.Activity

class AdsActionHandler {

    companion object {
        // Runs the action right away
        @JvmStatic
        fun performAction(
            activity: Activity,
            action: AdsAction,
            onComplete: () -> Unit
        ) {
            onComplete.invoke()
        }
    }
}
