package org.welvoria.school.controller.service

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import org.welvoria.school.controller.MApp

/**
 * Data sources for the video slider that keep what they read in one shared disk cache, so a slide
 * plays again without downloading it twice.
 */
class CacheDataSourceFactory : DataSource.Factory {
    override fun createDataSource(): DataSource = CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(DefaultDataSourceFactory(MApp.applicationContext()))
        .createDataSource()

    companion object {
        // one SimpleCache per folder in the process
        private val cache by lazy {
            val context = MApp.applicationContext()
            SimpleCache(File(context.cacheDir, "video"), LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024), ExoDatabaseProvider(context))
        }
    }
}
