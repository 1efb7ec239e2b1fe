/*
 * Tells whether code runs outside the app's main process and, on Android P or later, gives WebView
 * in such a process its own data directory.
 */
package com.lorvono.boostercleaner.utils.appmetric

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView

import com.lorvono.boostercleaner.CleanerApp

object AppMetricHelper {

    fun CleanerApp.isDifferentProcess(): Boolean {
        // Below Android P the check is skipped and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            val processName = processName(this)
            if( packageName != processName && processName != null){
                WebView.setDataDirectorySuffix(processName)
                return true
            }
        }
        return false
    }


    private fun processName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Null when no running entry has this pid.
        return manager.runningAppProcesses
            .firstOrNull { it.pid == Process.myPid() }
            ?.processName
    }



}
