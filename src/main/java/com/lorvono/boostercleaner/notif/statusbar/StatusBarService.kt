/*
 * Runs the foreground service that shows the persistent status bar notification and creates a
 * PopupManager. It keeps one live instance in the companion. Both onCreate and onStartCommand try
 * to claim instance, and only the one that finds it null does that setup. onDestroy clears
 * instance and asks StatusBarRestartManager for a restart unless onStartCommand has run.
 * onTaskRemoved requests a restart every time.
 */
package com.lorvono.boostercleaner.notif.statusbar

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import com.lorvono.boostercleaner.notif.popup.PopupManager

fun logStatus(string: String) {
    Log.i("tag_status", string)
}

class StatusBarService : Service() {

    companion object {


        fun isRunning(context: Context): Boolean {
            // Matches by class name in ActivityManager's list, so the answer does not depend on
            // instance.
            return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Int.MAX_VALUE).any {
                it.service.className == StatusBarService::class.java.name
            }
        }

        fun forceDestroy(context: Context) {
            context.stopService(Intent(context, StatusBarService::class.java))
        }

        fun forceDestroyAndClear(context: Context) {
            // Stops only when instance is set, but clears instance in every case.
            if (instance != null) context.stopService(Intent(context, StatusBarService::class.java))
            instance = null
        }

        fun start(context: Context) {
            logStatus("StatusBar start() call")
            // startForegroundService requires the service to call startForeground soon afterwards.
            // The instance claim does this through StatusNotification.run.
            ContextCompat.startForegroundService(context, Intent(context, StatusBarService::class.java))
        }

        @JvmStatic
        var instance: StatusBarService? = null
    }

    private var statusNotification: StatusNotification? = null
    private var popupManager: PopupManager? = null
    /**
     * This stays true until onStartCommand runs.
     */
    private var shouldRestartService = true

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logStatus("onStartSticky try")
        // A started service is sticky, so it needs no restart of its own once stopped. This is
        // cleared before the early return below, which onCreate makes the common path.
        shouldRestartService = false
        if (instance != null) return Service.START_STICKY
        logStatus("onStartSticky good")
        instance = this
        notifyContextIsAlive()
        return Service.START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        logStatus("onCreate try")
        if (instance != null) return
        logStatus("onCreate good")
        instance = this
        notifyContextIsAlive()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        logStatus("onTaskRemoved")
        StatusBarRestartManager.sendRestart(this)
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        logStatus("onDestroy")
        instance = null
        if (shouldRestartService) StatusBarRestartManager.sendRestart(this)
    }

    private fun notifyContextIsAlive() {
        showNotification()
        createPopupManager()
    }

    private fun showNotification() {
        // One StatusNotification is kept, so its channel and views are built only once.
        statusNotification ?: run { statusNotification = StatusNotification(this) }
        statusNotification?.run()
    }

    private fun createPopupManager() {
        popupManager = PopupManager(this)
    }
}
