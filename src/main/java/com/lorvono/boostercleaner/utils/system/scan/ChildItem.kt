package com.lorvono.boostercleaner.utils.system.scan

import android.graphics.drawable.Drawable

/**
 * One row of the junk list. type tells what the row is: 0 an old APK file, 1 an app's cache (not
 * deleted as a file), 2 a downloaded file, 3 a large file. cacheSize is in bytes; path is empty for
 * app caches.
 */
class ChildItem(
    val packageName: String,
    val applicationName: String,
    val applicationIcon: Drawable,
    val cacheSize: Long,
    val type: Int,
    val path: String,
    var isCheck: Boolean
)
