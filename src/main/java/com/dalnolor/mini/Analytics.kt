package com.dalnolor.mini

import android.util.Log

/** Records the browser's usage events; this build has no analytics service, so they go to the log. */
object Analytics {
    fun logEvent(name: String) {
        Log.d("MiniBrowser", "event $name")
    }
}
