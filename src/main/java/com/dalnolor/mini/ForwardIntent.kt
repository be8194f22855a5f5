/*
 * Passes an intent to the host activity only when it implements IntentHandler.
 */
package com.dalnolor.mini

import android.content.Intent

internal suspend fun MiniBrowserWebViewFragment.forwardIntent(intent: Intent?) {
        (activity as? IntentHandler)?.handleIntent(intent)
    }
