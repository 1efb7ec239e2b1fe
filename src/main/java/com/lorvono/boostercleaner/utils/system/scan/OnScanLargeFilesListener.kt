/*
 * Receives the files picked out by the large-file scan.
 */
package com.lorvono.boostercleaner.utils.system.scan

import java.io.File

interface OnScanLargeFilesListener {
  fun onScanCompleted(result: List<File>)
}
