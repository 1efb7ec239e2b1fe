/*
 * Receives the .apk files found once the APK scan completes.
 */
package com.lorvono.boostercleaner.utils.system.scan

import java.io.File

fun interface OnScanApkFilesListener {

  fun onScanCompleted(result: List<File>)
}
