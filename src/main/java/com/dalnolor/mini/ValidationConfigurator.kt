package com.dalnolor.mini

/** What the host app gives the URL checker (see ApiConfig): each value is read when its lambda runs. */
interface ValidationConfigurator {
    fun validationKey(): () -> String
    fun deviceId(): () -> String
    fun validationUrl(): () -> String
    fun firebaseId(): () -> String
}

/** What the host app gives the bookmarks whitelist (see ApiConfig). */
interface ProviderConfigurator {
    fun token(): () -> String
    fun providerUrl(): () -> String
}
