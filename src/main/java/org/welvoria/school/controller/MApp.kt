package org.welvoria.school.controller

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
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
        // Library manifests are not merged here, so WorkManager's own start-up provider does not run.
        // Once a process: tests start the application again in one process.
        if (WorkManagerImpl.getInstance() == null) WorkManager.initialize(this, Configuration.Builder().build())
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
    }
}
