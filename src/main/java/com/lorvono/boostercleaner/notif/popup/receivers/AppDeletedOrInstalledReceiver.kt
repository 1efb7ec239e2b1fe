/*
 * Turns package install and full-removal broadcasts into an AppDeleteOrInstall popup request.
 * register subscribes to both actions for the package data scheme, and onReceive drops updates
 * through isIntentValid. It then takes a short app name and passes it to the popup manager.
 */
package com.lorvono.boostercleaner.notif.popup.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.notif.popup.PopupType
import com.lorvono.boostercleaner.notif.popup.logPopup

/**
 * BroadcastReceiver для отслеживания удаления приложения или установки
 */
class AppDeletedOrInstalledReceiver(val app: Context) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        logPopup("Delete app receive attempt")
        if (!isIntentValid(intent)) return
        logPopup("Delete app receive")
        // Only these two actions pass isIntentValid, so when this is false the broadcast is a
        // fresh install.
        val isDeleted = intent.action == Intent.ACTION_PACKAGE_FULLY_REMOVED
        // The data URI has the form package:<name>, so its scheme-specific part is the package
        // name; the string resource app is used when that part is absent.
        val appName =
            intent.data?.schemeSpecificPart?.let { onlyLastWord(it) } ?: context.getString(R.string.app)
        CleanerApp.instance.popupManager.tryToShow(PopupType.AppDeleteOrInstall(isDeleted, appName))
        logPopup("Delete app receive showed!!!")
    }

    /**
     * An update of an installed app comes as ACTION_PACKAGE_ADDED with EXTRA_REPLACING set; it is no install.
     */
    private fun isIntentValid(intent: Intent): Boolean {
        return (intent.action == Intent.ACTION_PACKAGE_FULLY_REMOVED || intent.action == Intent.ACTION_PACKAGE_ADDED) &&
            !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
    }

    /**
     * Strips every dot-separated prefix: com.example.notes becomes example.notes, then notes. A
     * name without dots comes back unchanged.
     */
    private fun onlyLastWord(pkgName: String): String {
        var pkg = pkgName
        while (pkg.contains(".")) {
            pkg = pkg.substringAfter(".")
        }
        return pkg
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        })
    }
}
