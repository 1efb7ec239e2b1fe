/*
 * Lists the top-level entries of the public Downloads directory on an AsyncTask thread, publishes
 * each path as progress, and gives the array to the listener on the UI thread.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.os.AsyncTask
import android.os.Environment
import java.io.File

class ScanDownLoadFiles(private val mOnScanDownloadFilesListener: OnScanDownloadFilesListener?) :
  AsyncTask<Void, String, Array<File>>() {

  override fun doInBackground(vararg params: Void?): Array<File> {
    val files = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
      .listFiles()
    if (!files.isNullOrEmpty()) {
      for (it in files) {
        publishProgress(it.path)
      }
    }
    // A null listing, such as a missing or unreadable directory, becomes an empty array, so the
    // listener never receives null.
    return files ?: arrayOf()
  }

  override fun onPostExecute(result: Array<File>) {
    mOnScanDownloadFilesListener?.onScanCompleted(result)
  }
}
