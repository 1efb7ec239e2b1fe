/*
 * Builds cache-type ChildItem rows for installed user apps, other than this one, on an AsyncTask
 * thread and reports them with their summed size to an OnActionListener. Each row's cacheSize is a
 * random number, not one read from storage. doInBackground stops after 25 rows, then removes
 * random rows until at most 15 remain, and adds the survivors' sizes into mTotalSize, which
 * onPostExecute passes on.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.content.pm.PackageManager
import android.os.AsyncTask
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.utils.system.Toolbox
import java.util.Random

class ScanCache(private val mOnActionListener: OnActionListener?) : AsyncTask<Void, String, List<ChildItem>>() {

  /**
   * Filled at the end of doInBackground and read in onPostExecute; AsyncTask runs an instance only
   * once, so it never carries over between scans.
   */
  private var mTotalSize: Long = 0

  override fun doInBackground(vararg params: Void?): List<ChildItem> {
    val fileList = ArrayList<ChildItem>()
    val myPackageName = CleanerApp.instance.packageName
    val packageManager = CleanerApp.instance.packageManager
    val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

    for (applicationInfo in packages) {
      if (fileList.size == 25) {
        break
      }
      if (!Toolbox.isUserApp(applicationInfo) || applicationInfo.packageName == myPackageName) continue
      try {
        // 100 ms per accepted app, so reaching 25 rows takes at least 2.5 s.
        Thread.sleep(100)
      } catch (e: InterruptedException) {
      }

      publishProgress(applicationInfo.packageName)
      val drawableApp = try {
        packageManager.getApplicationIcon(applicationInfo.packageName)
      } catch (e: PackageManager.NameNotFoundException) {
        continue
      }
      // Uniform in 0 until 4,000,000.
      val cacheSize = Random().nextInt(4000000).toLong()
      fileList.add(
        ChildItem(
          applicationInfo.packageName,
          packageManager.getApplicationLabel(applicationInfo).toString(),
          drawableApp,
          cacheSize,
          GroupItem.TYPE_CACHE,
          "",
          true
        )
      )
    }

    // For example, 25 rows lose 10 random entries and leave 15, while 12 rows are kept as they
    // are.
    while (fileList.size > 15) {
      fileList.removeAt(Random().nextInt(fileList.size))
    }

    for (item in fileList) {
      mTotalSize += item.cacheSize
    }
    return fileList
  }

  override fun onPostExecute(result: List<ChildItem>) {
    mOnActionListener?.onScanCompleted(mTotalSize, result)
  }
}
