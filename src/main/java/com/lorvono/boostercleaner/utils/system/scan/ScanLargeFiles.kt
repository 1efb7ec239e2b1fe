/*
 * Walks external storage recursively on an AsyncTask thread, collecting files of at least 40 MiB
 * whose names do not end in .apk, and passes them to the listener on the UI thread. A directory
 * named like the Downloads folder is never entered at any depth; it goes to the size check
 * instead.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.os.AsyncTask
import android.os.Environment
import java.io.File

class ScanLargeFiles(private val mOnScanLargeFilesListener: OnScanLargeFilesListener?) :
    AsyncTask<Void, String, List<File>>() {

  /**
   * Shared by every recursive call: each level appends here and returns this same list.
   */
  private val mFileListLarge = ArrayList<File>()

  override fun doInBackground(vararg params: Void?): List<File> {
    return getFile(File(Environment.getExternalStorageDirectory().absolutePath), false)
  }

  override fun onPostExecute(result: List<File>) {
    mOnScanLargeFilesListener?.onScanCompleted(result)
  }

  private fun getFile(dir: File, isSleep: Boolean): ArrayList<File> {

    for (file in dir.listFiles() ?: return mFileListLarge) {
      publishProgress(file.path)
      if (file.isDirectory && file.name != Environment.DIRECTORY_DOWNLOADS) {
        getFile(file, false)
      } else {
        // Integer division floors the size, so 41,943,040 bytes gives 40 and qualifies, while
        // 41,943,039 bytes gives 39 and does not.
        if (file.length() / 1024 / 1024 >= 40 && !file.name.endsWith(".apk")) {
          mFileListLarge.add(file)
        }
      }
      if (isSleep) {
        try {
          Thread.sleep(30)
        } catch (e: InterruptedException) {
          e.printStackTrace()
        }
      }
    }
    return mFileListLarge
  }
}
