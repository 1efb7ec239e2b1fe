/*
 * Receives the entries listed in the public Downloads directory.
 */
package com.lorvono.boostercleaner.utils.system.scan

import java.io.File

interface OnScanDownloadFilesListener {
  fun onScanCompleted(result: Array<File>)
}
