/*
 * create registers the unlock, battery, package and screen-on receivers on the given context, and
 * each call registers a fresh set.
 */
package com.lorvono.boostercleaner.notif.popup.receivers

import android.content.Context
import com.lorvono.boostercleaner.CleanerApp

class PopupReceivers(val app: Context) {
    fun create() {
        UnlockReceiver(app).register(app)
        BatteryReceiver(app).register(app)
        AppDeletedOrInstalledReceiver(app).register(app)
        ScreenOnReceiver(CleanerApp.instance).register(app)
    }
}
