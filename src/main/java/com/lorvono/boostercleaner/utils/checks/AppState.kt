/*
 * Reports whether this process is ranked foreground, by asking the system to fill in its own
 * importance.
 */
package com.lorvono.boostercleaner.utils.checks

import android.app.ActivityManager

fun isAppForeground(): Boolean {
    val appProcessInfo = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(appProcessInfo)

    return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
