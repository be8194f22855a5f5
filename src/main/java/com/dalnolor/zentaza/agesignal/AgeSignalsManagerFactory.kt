/*
 * Each call builds a new app-level AgeSignalsManager for the application.
 */
package com.dalnolor.zentaza.agesignal

import android.app.Application

object AgeSignalsManagerFactory {
    fun createManager(application: Application): AgeSignalsManager {
        return AgeSignalsManager(application)
    }
}
