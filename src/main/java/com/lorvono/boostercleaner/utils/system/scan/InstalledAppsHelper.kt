/*
 * Lists the non-system apps installed on the device, other than this app, as App entries with
 * label, package name, install date and icon, and counts the installed apps that are neither
 * system nor stopped. getInstalledAppsList builds the list on the calling thread, while
 * getAllInstalledAppsByThread runs it on a new thread and hands the result back on the main
 * looper. Both read the package manager through CleanerApp.instance's application context, so that
 * instance must exist before any call. AppDeleter asks the system uninstaller, from a given
 * activity, to remove one package.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.mvvm.model.apps.App
import java.text.DateFormat
import java.util.Date

object InstalledAppsHelper {

  private val appContext: Context
    get() = CleanerApp.instance.applicationContext

  /**
   * Uses the default arguments, so there is no cap and stopped apps are included; the callback
   * runs on the main thread and may touch views.
   */
  fun getAllInstalledAppsByThread(callback: (List<App>) -> Unit) {
    Thread {
      val result = getInstalledAppsList()
      Handler(Looper.getMainLooper()).post { callback(result) }
    }.start()
  }

  fun getInstalledAppsList(
    appsSet: MutableSet<App> = mutableSetOf(), maxAppsAmount: Int = 0, getOnlyRunningApps: Boolean = false
  ): List<App> {
    val myPackageName = appContext.packageName
    val packageManager = appContext.packageManager
    val applicationList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

    for (i in applicationList.indices) {
      // The cap is checked before each entry, and entries already in a caller's set count toward
      // it: with 3 entries passed in and a cap of 3, the loop stops at once; a cap of 0 or less
      // means no cap.
      if (maxAppsAmount > 0 && appsSet.size == maxAppsAmount) {
        break
      }
      val packageName = applicationList[i].packageName
      if (packageName != myPackageName) {
        // A package can be removed between listing and lookup, so a missing one is skipped rather
        // than failing the scan.
        val ai = try {
          packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
          continue
        }
        val isSystemApp = (ai.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        if (!isSystemApp) {
          val isStoppedApp = (ai.flags and ApplicationInfo.FLAG_STOPPED) != 0
          // With getOnlyRunningApps false every non-system app is kept; with true, apps flagged
          // FLAG_STOPPED are dropped.
          if (!getOnlyRunningApps || !isStoppedApp) {
            val appName = packageManager.getApplicationLabel(ai)
            val drawable = ai.loadIcon(packageManager)
            val dateInstalled =
              DateFormat.getDateInstance().format(Date(packageManager.getPackageInfo(packageName, 0).firstInstallTime))
            appsSet.add(App(appName.toString(), packageName, dateInstalled, drawable))
          }
        }
      }
    }
    // The caller's appsSet also keeps every addition, and the returned list is a separate copy.
    return appsSet.toMutableList()
  }

  fun getRunningAppsCount(): Int {
    val pm = appContext.packageManager
    val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
    // Unlike the list above, this count includes this app itself.
    return packages.filter { packageInfo ->
      (packageInfo.flags and ApplicationInfo.FLAG_STOPPED) == 0
    }.filter { packageInfo ->
      (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0
    }.size
  }

  class AppDeleter(private val activity: Activity) {

    fun delete(packageName: String) {
      val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
      intent.data = Uri.parse("package:$packageName")
      intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
      // Because EXTRA_RETURN_RESULT is set, the outcome comes back to the activity's
      // onActivityResult under REQUEST_CODE.
      activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
      private const val REQUEST_CODE = 12245
    }
  }
}
