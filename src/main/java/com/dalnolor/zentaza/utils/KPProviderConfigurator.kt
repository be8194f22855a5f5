/*
 * Gives the mini browser its API settings as lambdas: the Firebase token is fetched on each call,
 * while the provider URL is fixed.
 */
package com.dalnolor.zentaza.utils

import android.app.Application
import com.dalnolor.zentaza.Utility
import com.dalnolor.mini.ProviderConfigurator

class KPProviderConfigurator(private val application: Application) : ProviderConfigurator {
    override fun token(): () -> String = { Utility.getFirebaseToken(application) }

    override fun providerUrl(): () -> String = { "https://browser.vendor.example/v3/api/" }
}
