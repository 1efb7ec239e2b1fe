package com.lorvono.boostercleaner.utils.system

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.io.Serializable

/**
 * Wraps an app's ApplicationInfo.
 */
class TaskInfo(context: Context, appInfo: ApplicationInfo) : Serializable {
    /**
     * The title of this app
     */
    var title: String? = null

    /**
     * The application info of this app
     */
    var appinfo: ApplicationInfo?
    private val pm: PackageManager

    /**
     * Get the packageName of this app
     */
    val packageName: String?
        get() {
            // Throws if appinfo has been set to null.
            return appinfo!!.packageName
        }

    init {
        this.appinfo = appInfo
        // The package manager comes from the application context; the passed context itself is not
        // kept.
        pm = context.applicationContext.packageManager
    }

}
