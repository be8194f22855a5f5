/*
 * Asks a remote validation endpoint whether a URL may be opened and publishes the verdict as a
 * ValidationResult on resultFlow, while checkingFlow emits true as a check starts and false when
 * the current check ends. Each validateUrl call cancels the earlier check first. Missing settings,
 * client or body, an unreadable or erroring reply, or a network failure all yield Allowed.
 */
package com.dalnolor.mini

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import network.OkHttpProvider

class DalnolorUrlChecker {
    private var job: Job? = null
    /**
     * Buffered, so trySend succeeds without a waiting collector; receiveAsFlow hands each value to
     * only one collector.
     */
    private val resultChannel: Channel<ValidationResult> = Channel(Channel.BUFFERED)
    val resultFlow: Flow<ValidationResult> = resultChannel.receiveAsFlow()

    private val checkingChannel: Channel<Boolean> = Channel(Channel.BUFFERED)
    val checkingFlow: Flow<Boolean> = checkingChannel.receiveAsFlow()

    /**
     * withContext waits for the launched child, so the caller stays suspended until this check
     * finishes or is cancelled.
     */
    suspend fun validateUrl(url: String) = withContext(Dispatchers.IO) {
        job?.cancel()

        checkingChannel.trySend(true)

        val newJob = launch {
            resultChannel.trySend(validateWithServer(url))
        }
        job = newJob
        newJob.invokeOnCompletion {
            // Comparing with the stored job means a handler from a job that has since been
            // replaced emits nothing.
            if (job === newJob) {
                checkingChannel.trySend(false)
                job = null
            }
        }
    }

    private suspend fun validateWithServer(url: String): ValidationResult {
        // A null provider or null value for any of these settings ends the check before any
        // request is made.
        val validationUrl = ApiConfig.validationUrl?.invoke() ?: return Allowed(url)
        val firebaseId = ApiConfig.firebaseId?.invoke() ?: return Allowed(url)
        val validationKey = ApiConfig.validationKey?.invoke() ?: return Allowed(url)
        val deviceId = ApiConfig.deviceId?.invoke() ?: return Allowed(url)

        if (
            url.startsWith(validationUrl)
        ) {
            return Allowed(url)
        }

        // The prefix also matches https; other schemes pass unchecked.
        if (!url.startsWith("http"))
            return Allowed(url)

        return withContext(Dispatchers.IO) {
            val client = OkHttpProvider.client ?: return@withContext Allowed(url)

            // appendQueryParameter encodes each value, so the checked url travels intact as one
            // parameter.
            val apiUrl = Uri.parse(validationUrl).buildUpon()
                .appendQueryParameter("key", validationKey)
                .appendQueryParameter("refresh", "0")
                .appendQueryParameter("firebaseId", firebaseId)
                .appendQueryParameter("deviceId", deviceId)
                .appendQueryParameter("url", url)
                .build().toString()

            val request = Request.Builder()
                .get()
                .url(apiUrl)
                .build()

            try {
                // Blocks this IO thread until the reply arrives.
                val httpResponse = client.newCall(request).execute()

                val jsonString = httpResponse.body?.string() ?: return@withContext Allowed(url)

                val jsonResponse = JSONObject(jsonString)

                if (
                    jsonResponse.has("error")
                ) {
                    return@withContext Allowed(url)
                }

                // A non-numeric allowed value makes getInt throw JSONException, handled below as
                // Allowed.
                if (jsonResponse.has("allowed") && jsonResponse.getInt("allowed") == 1) {
                    return@withContext Allowed(url)
                } else {
                    // A missing or unlisted rule gives DeniedUnknown; only bb carries the category
                    // text.
                    return@withContext when (jsonResponse.optString("rule")) {
                        "aw" -> DeniedHostRestricted(url)
                        "bb" -> DeniedCategoryRestricted(url, jsonResponse.optString("category"))
                        "amw" -> DeniedNotPartOfWhiteList(url)
                        "bmb" -> DeniedNotPartOfBlacklist(url)
                        "internet_blocked" -> DeniedInternetRestricted(url)
                        else -> DeniedUnknown(url)
                    }
                }
            } catch (e: IOException) {
                // Network failures let the URL through
                e.printStackTrace()
                Allowed(url)
            } catch (e: JSONException) {
                // Unreadable replies let the URL through
                e.printStackTrace()
                Allowed(url)
            }
        }
    }
}
