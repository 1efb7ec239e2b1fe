/*
 * Looks for files ending in .apk directly in the external storage root, without entering
 * subfolders, on an AsyncTask background thread. Each entry's name is published as progress, and
 * the matches reach the listener on the UI thread in onPostExecute.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.os.AsyncTask
import android.os.Environment
import java.io.File

class ScanApkFiles(onActionListener: OnScanApkFilesListener) : AsyncTask<Void, String, List<File>>() {
  private var mOnScanApkFilesListener: OnScanApkFilesListener? = onActionListener

  override fun doInBackground(vararg params: Void?): List<File> {
    val apksFiles: MutableList<File> = ArrayList()

    // A null listing, such as a missing or unreadable root, yields an empty result.
    val files = File(Environment.getExternalStorageDirectory().absolutePath).listFiles() ?: return apksFiles


    for (it in files) {
      publishProgress(it.name)

      if (it.name.endsWith(".apk")) {
        apksFiles.add(it)
      }

      try {
        // Pauses 10 ms per entry, so a root with 200 entries takes at least 2 s.
        Thread.sleep(10)
      } catch (e: InterruptedException) {
        e.printStackTrace()
      }
    }

    return apksFiles
  }

  override fun onPostExecute(result: List<File>) {
    super.onPostExecute(result)
    mOnScanApkFilesListener?.onScanCompleted(result)
  }
}
