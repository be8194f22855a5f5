/*
 * Downloads a stories catalog JSON over HTTP in the background, saves it through Analytics, and
 * may then preload character images. enqueue puts the URL and language into the input data,
 * requires a connected network, and enqueues one unique request per language. doWork reads that
 * input, fetches the body with downloadText, and saves it with the language hint when one is
 * present. A missing URL fails permanently, while an empty body or any exception asks WorkManager
 * to retry.
 */
package com.dalnolor.zentaza

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.media.Analytics
import com.zentaza.stories.characters.ImagePreloader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StoriesCatalogDownloadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val catalogUrl = inputData.getString(KEY_CATALOG_URL)
        // Failure rather than retry is returned, because rerunning without a URL cannot succeed.
        if (TextUtils.isEmpty(catalogUrl)) return@withContext Result.failure()

        return@withContext try {
            // The isEmpty check above excludes null, so the !! cannot throw here.
            val json = downloadText(catalogUrl!!)
            // A null body (any non-200 response) and an empty body both retry with the 30-second
            // exponential backoff.
            if (TextUtils.isEmpty(json)) return@withContext Result.retry()

            Log.d("StoriesCatalogDownloadWorker", "Stories catalog JSON: $json")

            val localeHint = inputData.getString(KEY_LANGUAGE)
            // KEY_LANGUAGE is absent only when enqueueDownload received a null hint. In that case
            // the two-argument save is used.
            if (localeHint != null) {
                Analytics.saveCatalogJson(applicationContext, json!!, localeHint)
            } else {
                Analytics.saveCatalogJson(applicationContext, json!!)
            }
            // Preload images after new catalog saved
            if (Analytics.shouldPreloadStoryCharacters(applicationContext)) {
                ImagePreloader.preload(applicationContext)
            }
            Log.d("StoriesCatalogDownloadWorker", "Stories catalog updated from v2 URL.")
            Result.success()
        } catch (t: Exception) {
            Log.e("StoriesCatalogDownloadWorker", "Stories catalog download failed", t)
            Result.retry()
        }
    }

    @Throws(IOException::class)
    private fun downloadText(urlStr: String): String? {
        val url = URL(urlStr)
        val c = url.openConnection() as HttpURLConnection
        // Connect and read each time out after 30 seconds. The resulting IOException reaches
        // doWork's catch and becomes a retry.
        c.connectTimeout = 30_000
        c.readTimeout = 30_000
        c.requestMethod = "GET"
        try {
            // Any status other than 200 yields null, which doWork handles like an empty body.
            if (c.responseCode != HttpURLConnection.HTTP_OK) return null
            // The whole body is decoded as UTF-8 into one string in memory.
            return InputStreamReader(c.inputStream, Charsets.UTF_8)
                .buffered()
                .readText()
        } finally {
            // The connection is released on both the null and the success path, and also when
            // reading throws.
            c.disconnect()
        }
    }

    companion object {
        const val KEY_CATALOG_URL = "catalog_url"
        const val KEY_LANGUAGE = "language"

        @JvmStatic
        fun enqueue(context: Context, catalogUrl: String, language: String) {
            enqueueDownload(context, catalogUrl, language)
        }

        private fun enqueueDownload(context: Context, catalogUrl: String, languageHint: String?) {
            val inputData = Data.Builder()
                .putString(KEY_CATALOG_URL, catalogUrl)
                .apply { if (languageHint != null) putString(KEY_LANGUAGE, languageHint) }
                .build()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request: OneTimeWorkRequest =
                OneTimeWorkRequestBuilder<StoriesCatalogDownloadWorker>()
                    .setInputData(inputData)
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30,
                        TimeUnit.SECONDS
                    )
                    .build()

            // Each language gets its own name, for example "en" gives
            // "stories_catalog_download_en". Downloads for different languages therefore never
            // replace each other.
            val uniqueName =
                if (languageHint != null) "stories_catalog_download_$languageHint"
                else "stories_catalog_download"

            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    uniqueName,
                    ExistingWorkPolicy.REPLACE,
                    request
                )
        }
    }
}
