/*
 * Builds data sources that read through one shared disk cache in the app's cache directory and
 * fetch from the default source only what the cache lacks.
 */
package org.welvoria.school.controller.service

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import org.welvoria.school.controller.MApp
import java.io.File

/** Media read through a disk cache, so a sound or video played again is not fetched again. */
class CacheDataSourceFactory : DataSource.Factory {

    override fun createDataSource(): DataSource =
        CacheDataSource(cache, DefaultDataSourceFactory(MApp.applicationContext()).createDataSource())

    companion object {
        // This is lazy and lives in the companion, so one SimpleCache exists per process, as
        // SimpleCache forbids two instances on one folder; the evictor drops least recently used
        // content beyond 100 × 1024 × 1024 = 104,857,600 bytes.
        private val cache by lazy {
            SimpleCache(
                File(MApp.applicationContext().cacheDir, "media"),
                LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024),
                ExoDatabaseProvider(MApp.applicationContext())
            )
        }
    }
}
