/*
 * Assigns categories to installed apps by asking a server which category each package belongs to,
 * then storing the result in the local database. categorize and categorizeDevicesApps start work
 * on a shared IO scope. categorizeInternal then calls fetchKPCategoriesFromServer to group package
 * names by server category name and fetchCategoriesForKPCategoryIds to turn those names into
 * Category rows. Finally it writes each app's new categoryId. Each step gets the database from the
 * application and calls closeDatabase when done, so later steps fetch it again. Listeners learn
 * that a run finished through a local broadcast matched by the companion's filter.
 */
package com.dalnolor.zentaza.activities.manage

import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Color
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.ZentaZaRepository
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.model.Category
import com.dalnolor.zentaza.model.KidsApplication
import com.dalnolor.zentaza.utils.ClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.Random

class AutoCategorizationManager(private val application: KidsLauncher) {

    /**
     * SupervisorJob keeps one failed categorization coroutine from cancelling others launched on
     * the same scope.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(application) }
    private val zentaZaRepository: ZentaZaRepository = ZentaZaRepository(application)
    private val okHttpClient: OkHttpClient by lazy { ClientFactory.createOkHttpClient(application) }

    /**
     * Runs asynchronously and returns at once. Any exception from categorizeInternal, including
     * the disabled-setting check and network errors thrown by execute, is logged here instead of
     * reaching the caller.
     */
    fun categorize(appsToCategorize: List<KidsApplication>) {
        scope.launch {
            try {
                categorizeInternal(appsToCategorize)
            } catch (e: Exception) {
                Utility.logErrorMsg("Categorization failed", "AutoCategorizationManager", e)
            }
            sendCategoryUpdate() // Send update even if categorization fails
        }
    }

    /**
     * Selects every stored app whose categoryId is zero or negative. Apps already placed in the
     * row with _id -2 therefore match too and are sent again. The actual work happens in the
     * second coroutine that categorize launches.
     */
    fun categorizeDevicesApps() {
        scope.launch {
            withContext(Dispatchers.IO) {
                val appsToCategorize = zentaZaRepository.loadApps().filter { it.categoryId <= 0 }
                if (appsToCategorize.isNotEmpty()) {
                    categorize(appsToCategorize)
                } else {
                    Utility.logMsg("No apps to categorize", "AutoCategorizationManager")
                }
            }
        }
    }

    /**
     * Throws when the user setting is off. The server map's keys must all resolve to a Category,
     * because first throws NoSuchElementException when none matches, and categorize then logs the
     * failure.
     */
    internal suspend fun categorizeInternal(appsToCategorize: List<KidsApplication>) {
        withContext(Dispatchers.IO) {
            if (!Utility.isAutoCategorizationEnabled(application)) {
                throw IllegalStateException("Auto categorization is not enabled by the user")
            }

            Utility.logMsg("Requested appsToCategorize ${appsToCategorize.size}", "AutoCategorizationManager")

            // Fetch initial KP categorization map (kpCategoryID to Set<packageNames>)
            val kpCategoryToPackagesMap = fetchKPCategoriesFromServer(appsToCategorize)

            // KPCategoryIDs from the fetched server data
            val kpCategoryIDsFound = kpCategoryToPackagesMap.keys.toList()

            // Fetch database Category objects matching KPCategoryIDs found
            val fetchedDatabaseCategories = fetchCategoriesForKPCategoryIds(kpCategoryIDsFound)

            // Create mapping of Category object to Set of package names
            val categoryToPackagesMap = mutableMapOf<Category, Set<String>>()
            // fetchCategoriesForKPCategoryIds may return the -2 row twice. first takes the
            // earliest entry carrying the matching kpCategoryID.
            kpCategoryToPackagesMap.forEach { (kpCategoryID, packageNames) ->
                val category = fetchedDatabaseCategories.first { it.kpCategoryID == kpCategoryID }
                categoryToPackagesMap[category] = packageNames
            }

            // Update the database with categorized packages
            val sqLiteDatabase = application.getDatabase()
            // Package names returned by the server that are not in appsToCategorize are skipped,
            // so only the requested apps are written.
            categoryToPackagesMap.forEach { (category, packageNames) ->
                packageNames.forEach { packageName ->
                    appsToCategorize.firstOrNull { it.packageName == packageName }?.let { kidsApplication ->
                        kidsApplication.categoryId = category.id
                        kidsApplication.insert(sqLiteDatabase)
                    }
                }
            }
            // The helper closed the database before this handle was obtained, so this closes the
            // one used for the inserts.
            application.closeDatabase()
            Utility.logMsg("Request complete", "AutoCategorizationManager")
        }
    }

    /**
     * Returns one Category per requested name in request order, with the -2 row added last
     * whenever it exists. For example, ["games", default name] yields the -2 row, then games, then
     * the -2 row again.
     */
    internal suspend fun fetchCategoriesForKPCategoryIds(kpCategoryIds: List<String>): List<Category> {
        val categories = mutableListOf<Category>()
        val random = Random()

        withContext(Dispatchers.IO) {
            val sqLiteDatabase = application.getDatabase()
            // The server-side fallback name and the -2 row are linked only through this string
            // resource.
            val defaultCategory =
                application.getString(R.string.app_category_default_no_category)

            // Fetch the default category for Uncategorized apps
            var defaultCursor: Cursor? = null
            var defaultCategoryObj: Category? = null
            // The -2 row is tagged with the default name so categorizeInternal can match it
            // against the server map key.
            if (kpCategoryIds.firstOrNull { it == defaultCategory } != null) {
                defaultCursor =
                    sqLiteDatabase.query(
                        "Categories",
                        null,
                        "_id = ?",
                        arrayOf((-2L).toString()),
                        null,
                        null,
                        null
                    )
                if (defaultCursor.moveToNext()) {
                    defaultCategoryObj = Category(defaultCursor).apply {
                        kpCategoryID = application.getString(R.string.app_category_default_no_category)
                    }
                    categories.add(defaultCategoryObj)
                }
                defaultCursor.close()
            }

            // The default name is compared against the kpCategoryID assigned to the -2 row above.
            val categoryIdsToFetch = kpCategoryIds.filter { it != defaultCategoryObj?.kpCategoryID }

            categoryIdsToFetch.forEach { kpCategoryID ->
                // Get cursor containing category from database
                val cursor = sqLiteDatabase.query(
                    "Categories",
                    null,
                    "kpCategoryId = ? ",
                    arrayOf(kpCategoryID),
                    null,
                    null,
                    null
                )

                if (cursor.moveToNext()) { // Category exists in database
                    Category(cursor).also {
                        categories.add(it)
                        Utility.logMsg(
                            "Category with kpCategoryId $kpCategoryID found, ${it.id}",
                            "AutoCategorizationManager"
                        )
                    }
                } else { // Create category if it doesn't exist in db
                    // New rows start with id -1 and get an opaque colour from three random
                    // channels, each in 0..255.
                    Category(
                        -1L,
                        Color.argb(
                            255,
                            random.nextInt(256),
                            random.nextInt(256),
                            random.nextInt(256)
                        ),
                        CategorizationUtils.toCategoryName(kpCategoryID),
                        false
                    ).also {
                        // kpCategoryID is set before insert so the stored row can be found by the
                        // lookup above on later runs.
                        it.kpCategoryID = kpCategoryID
                        it.insert(sqLiteDatabase)
                        categories.add(it)
                        Utility.logMsg(
                            "Category with kpCategoryId $kpCategoryID not found, new category created ${it.id}",
                            "AutoCategorizationManager"
                        )
                    }
                }
                cursor.close()
            }

            // Fetch "Uncategorized" category at the end
            val finalCursor = sqLiteDatabase.query(
                "Categories",
                null,
                "_id = ?",
                arrayOf((-2L).toString()),
                null,
                null,
                null
            )
            if (finalCursor.moveToNext()) {
                val uncategorizedCategory = Category(finalCursor).apply {
                    kpCategoryID = application.getString(R.string.app_category_default_no_category)

                }
                categories.add(uncategorizedCategory)
            }
            finalCursor.close()

            application.closeDatabase()
        }
        return categories
    }

   /**
    * Returns a map from category name to package names. The map is empty when the response fails,
    * has no body, or lacks a JSON object under "data". return@withContext leaves only the block,
    * so the empty map is still returned.
    */
   internal suspend fun fetchKPCategoriesFromServer(
       appsToCategorize: List<KidsApplication>
   ): Map<String, Set<String>> {
       // Map to hold categories and their corresponding package names
       val categoryPackagesMap = mutableMapOf<String, MutableSet<String>>()

       withContext(Dispatchers.IO) {
           // execute blocks until the response arrives, which is why it runs on IO. use closes the
           // response on every path.
           okHttpClient.newCall(CategorizationUtils.buildCategorizationRequest(appsToCategorize)).execute().use { response ->

           if (response.isSuccessful) {
               val responseBodyString = response.body?.string()

               if (responseBodyString == null) {
                   Utility.logMsg("Failed to retrieve response body as String", "AutoCategorizationManager")
                   return@withContext
               }

               // Parse the response JSON
               val data = GsonBuilder().create().fromJson(responseBodyString, JsonObject::class.java)
                   ?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: run {
                   Utility.logMsg("Failed to retrieve data element", "AutoCategorizationManager")

                   return@withContext
               }

               // Iterate through each package name and category
               for (packageName in data.keySet()) {
                   // Get the category or default value if not found
                   val categoryName = CategorizationUtils.getCategoryForPackage(data, packageName)
                       ?: application.getString(
                           R.string.app_category_default_no_category
                       )

                   // Add package name to the corresponding category set
                   categoryPackagesMap.getOrPut(categoryName) { mutableSetOf() }.add(packageName)
               }

               Utility.logMsg("Distributed to ${categoryPackagesMap.keys.size} categories", "AutoCategorizationManager")
           } else {
               Utility.logMsg("Request failed.", "AutoCategorizationManager")
           }
           }
       }

       return categoryPackagesMap
   }

    /**
     * Sent after every categorize run, whether it succeeded or failed. Receivers registered with
     * categoryUpdateFilter get it.
     */
    private fun sendCategoryUpdate() {
        val intent = Intent(CATEGORY_UPDATE_ACTION)
        localBroadcastManager.sendBroadcast(intent)
    }

    companion object {
        private const val CATEGORY_UPDATE_ACTION = "AutoCategorizationManager.CATEGORY_UPDATE_ACTION"

        /**
         * The getter builds a new IntentFilter on each access. Every filter carries the same
         * action that sendCategoryUpdate broadcasts.
         */
        @JvmStatic
        val categoryUpdateFilter: IntentFilter
            get() = IntentFilter(CATEGORY_UPDATE_ACTION)
    }
}
