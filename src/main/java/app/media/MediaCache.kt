/*
 * Holds one shared media disk cache and fills it ahead of playback: getCache builds the cache on
 * first use, and precache downloads a URL into it, printing and dropping any error.
 */
package app.media

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.ProgressiveDownloader
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object MediaCache {
    /**
     * Created lazily by getCache and null until the first call.
     */
    private var cache: Cache? = null

    private fun createCacheDir(context: Context): File = File(context.applicationContext.cacheDir, "media_cache")

    fun getCache(context: Context): Cache {
        return cache ?: SimpleCache(
            createCacheDir(context),
            LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE),
            StandaloneDatabaseProvider(context.applicationContext)
        ).also { cache = it }
    }

    fun precache(context: Context, url: String) {
        try {
            val upstreamFactory = DefaultHttpDataSource.Factory()
            // Reads come from the HTTP upstream through the cache, and FLAG_IGNORE_CACHE_ON_ERROR
            // bypasses the cache after a cache error.
            val cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(getCache(context.applicationContext))
                .setUpstreamDataSourceFactory(upstreamFactory.setUserAgent("ExoplayerDemo"))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            // The direct executor runs the download on the calling thread, so precache blocks
            // until the download finishes or throws.
            ProgressiveDownloader(
                MediaItem.fromUri(Uri.parse(url)),
                cacheDataSourceFactory,
                PrecacheExecutors.directExecutor,
            ).download(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 100 MiB: the evictor removes the least recently used data beyond this size.
     */
    private const val MAX_CACHE_SIZE = 1024 * 1024 * 100L
}
