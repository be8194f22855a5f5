/*
 * Holds one Configuration in memory, loaded from a JSON file in the app's files directory when the
 * store is built. Callers change it through update, which holds a lock and then rewrites the whole
 * file. The read method takes the same lock but never writes.
 */
package com.dalnolor.dnsblockvpn.data

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

class SettingsStore(context: Context) {
    private val settingsFile = File(context.filesDir, "dns_block_settings.json")
    private val lock = Any()
    private val json = Json { configureJson(this) }

    /**
     * Must stay declared after json and settingsFile, because its initializer uses both during
     * construction.
     */
    @Volatile
    private var settings: Configuration = loadSettings()

    private fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.useArrayPolymorphism = true
    }

    /**
     * A missing, unreadable or malformed file yields a default Configuration, with nothing logged.
     */
    private fun loadSettings(): Configuration {
        return try {
            if (settingsFile.exists()) {
                json.decodeFromString(Configuration.serializer(), settingsFile.readText())
            } else {
                Configuration()
            }
        } catch (e: Exception) {
            Configuration()
        }
    }

    private fun saveSettings() {
        try {
            // A failed write is only logged, and the in-memory change is kept.
            settingsFile.writeText(json.encodeToString(Configuration.serializer(), settings))
        } catch (e: Exception) {
            Log.e("DnsBlockVpn/Settings", "saveSettings: failed to write settings", e)
        }
    }

    fun update(block: (Configuration) -> Unit) {
        synchronized(lock) {
            block(settings)
            saveSettings()
        }
    }

    fun <T> read(block: (Configuration) -> T): T {
        return synchronized(lock) {
            block(settings)
        }
    }
}
