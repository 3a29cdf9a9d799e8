package org.welvoria.school.controller

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import androidx.work.Configuration
import androidx.work.WorkManager
import org.welvoria.school.R
import org.welvoria.school.controller.core.AppDatabase

/**
 * The application: opens the database and holds what the whole app shares. Callers reach each
 * value both as a property and through its getter.
 */
class MApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        packageInfo = packageManager.getPackageInfo(packageName, 0)
        dataParser = DataParser(getString(R.string.app_key))
        database = AppDatabase.instance(this)
        // WorkManager's own start-up provider is not merged into this manifest: the app starts it,
        // once a process.
        if (!workManagerStarted) WorkManager.initialize(this, Configuration.Builder().build())
        workManagerStarted = true
    }

    companion object {
        private lateinit var instance: MApp

        @JvmStatic
        fun applicationContext(): Context = instance.applicationContext

        @get:JvmName("database")
        var database: AppDatabase? = null

        fun getDatabase(): AppDatabase? = database

        @get:JvmName("dataParser")
        lateinit var dataParser: DataParser

        fun getDataParser(): DataParser = dataParser

        var packageInfo: PackageInfo? = null

        private var workManagerStarted = false
    }
}
