/*
 * Stores string values either in the plain default shared preferences or in an encrypted
 * preferences file named after the package. A boolean flag kept in the plain store picks the store
 * on every call. enableEncryption sets that flag only while the plain store has no "pinValue" key.
 * Once the flag is set, all reads and writes go to the encrypted file, and values written earlier
 * stay in the plain file. Failures are logged rather than thrown.
 */
package com.dalnolor.zentaza.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dalnolor.zentaza.Utility

class EncryptedSharedPreferencesUtility(private val context: Context) {
    private val defaultPrefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }
    /**
     * Built lazily on first access, which happens only after the flag is set, so the master key
     * and encrypted file are not created until encryption is actually used.
     */
    private val encryptedPrefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences
            .create(
                context,
                context.packageName + "_encrypted",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
    }

    fun enableEncryption() {
        try {
            // Only switch to encrypted storage while no PIN is stored in the plain preferences
            if (!defaultPrefs.contains("pinValue")) {
                defaultPrefs.edit {
                    putBoolean("encrypted_pref_enabled", true)
                }
            }
        } catch (e: Exception) {
            Utility.logError("failed to enable", "EncPref", e)
        }
    }

    fun setEncryptedString(key: String, value: String) {
        try {
            if (isEncryptionEnabled()) {
                encryptedPrefs.edit { putString(key, value) }
            } else {
                defaultPrefs.edit { putString(key, value) }
            }
        } catch (e: Exception) {
            Utility.logError("failed to set encrypted pref", "EncPref", e)
        }
    }

    fun getEncryptedString(key: String, defaultValue: String?): String? {
        return try {
            if (isEncryptionEnabled()) {
                encryptedPrefs.getString(key, defaultValue)
            } else {
                defaultPrefs.getString(key, defaultValue)
            }
        } catch (e: Exception) {
            // Any failure, including key or decryption errors from the encrypted store, yields the
            // caller's default instead of throwing.
            Utility.logError("failed to get encrypted pref", "EncPref", e)
            return defaultValue
        }
    }

    fun isEncryptionEnabled(): Boolean {
        // When the flag is absent this is false, so a fresh install uses the plain store.
        return defaultPrefs.getBoolean("encrypted_pref_enabled", false)
    }


}
