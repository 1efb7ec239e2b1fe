/*
 * Notifies the popup manager when the user dismisses the keyguard. It makes the same call as
 * ScreenOnReceiver, so either path can trigger a screen-on popup.
 */
package com.lorvono.boostercleaner.notif.popup.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.notif.popup.logPopup
import com.lorvono.boostercleaner.utils.ext.ScreenState

/**
 * BroadcastReceiver для отслеживания разблокировки устройства
 */
class UnlockReceiver(val app: Context) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_USER_PRESENT) return
        logPopup("Unlock receive")
        // The unlock state is only logged, and notifyScreenOn runs whatever isUnlocked returns.
        logPopup("Unlock receive : is unlocked = ${ScreenState.isUnlocked(context)}")
        CleanerApp.instance.popupManager.notifyScreenOn()
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter().apply {
            addAction(Intent.ACTION_USER_PRESENT)
        })
    }
}
