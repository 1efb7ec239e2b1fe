/*
 * Watches battery broadcasts and asks the popup manager for a charging popup when a charger is
 * connected. It asks for a low-battery popup when the level is exactly 30 percent while unplugged.
 */
package com.lorvono.boostercleaner.notif.popup.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.notif.popup.PopupType

/**
 * BroadcastReceiver для отслеживания изменений в состоянии батареи
 */
class BatteryReceiver(val app: Context) : BroadcastReceiver() {

    /**
     * Starts as true, so the sticky battery broadcast that arrives right after registering is not
     * taken for a new connection when the device is already plugged in.
     */
    private var isChargingPrevious = true

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BATTERY_CHANGED) return

        // The fallback of 20 means a broadcast without a level can never match the 30 check below.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 20)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0

        val chargedJustPlugged = plugged && !isChargingPrevious
        isChargingPrevious = plugged

        if (chargedJustPlugged) {
            sendChargingPopup(level)
            return
        }

        // The test is for equality, so the popup is requested for each unplugged broadcast at
        // exactly 30 and never at 29 or below.
        if (!plugged && level == 30) {
            sendBatteryPopup(level)
        }
    }

    private fun sendChargingPopup(percent: Int): Boolean = CleanerApp.instance.popupManager.tryToShow(PopupType.ChargingImprover(percent))

    private fun sendBatteryPopup(percent: Int): Boolean = CleanerApp.instance.popupManager.tryToShow(PopupType.Battery(percent))

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
        })
    }
}
