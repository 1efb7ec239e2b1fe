/*
 * Reacts to the screen turning on by notifying the popup manager. It does so right away if the
 * device is already unlocked, and otherwise after a delayed recheck.
 */
package com.lorvono.boostercleaner.notif.popup.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.notif.popup.logPopup
import com.lorvono.boostercleaner.utils.ext.ScreenState

/**
 * BroadcastReceiver для отслеживания вкл/выкл экрана устройства
 */
class ScreenOnReceiver(val app: CleanerApp) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        logPopup("ScreenOn attempt")
        // Only screen-on is handled; every other action that reaches this receiver returns here.
        if (intent.action != Intent.ACTION_SCREEN_ON) return
        logPopup("ScreenOn receive")
        if (ScreenState.isUnlocked(context)) {
            doWork()
        } else {
            // Gives the user 8000 ms to unlock. The runnable then notifies only if the screen is
            // visible and unlocked, and otherwise nothing happens.
            Handler(Looper.getMainLooper()).postDelayed({
                if (ScreenState.isVisibleAndUnlocked(context)) doWork()
            }, 8000)            //wait 8 seconds
        }
    }

    private fun doWork() {
        CleanerApp.instance.popupManager.notifyScreenOn()
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        })
    }
}
