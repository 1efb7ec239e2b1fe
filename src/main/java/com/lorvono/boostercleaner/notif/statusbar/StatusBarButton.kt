/*
 * Defines the five status bar shortcuts. Each one ties a layout id, an icon view id, a drawable
 * and the Optimization to open. Each builds the broadcast PendingIntent that
 * StatusBarButtonReceiver maps back to an entry by ordinal.
 */
package com.lorvono.boostercleaner.notif.statusbar

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.utils.keys.Keys

enum class StatusBarButton(val layId: Int, val optimizationToOpen: Optimization, val iconId: Int, val iconDrawable: Int) {

    /**
     * Home and Booster both open Optimization.Booster.
     */
    Home(R.id.status_bar_lay_1, Optimization.Booster, R.id.status_bar_icon_1, R.drawable.ic_baseline_home_24),
    Booster(R.id.status_bar_lay_2, Optimization.Booster, R.id.status_bar_icon_2, R.drawable.ic_phone),
    Battery(R.id.status_bar_lay_3, Optimization.Battery, R.id.status_bar_icon_3, R.drawable.ic_battery),
    Cpu(R.id.status_bar_lay_4, Optimization.Cpu, R.id.status_bar_icon_4, R.drawable.ic_optimizer),
    Junk(R.id.status_bar_lay_5, Optimization.Junk, R.id.status_bar_icon_5, R.drawable.ic_junk);

    fun getPendingIntent(context: Context): PendingIntent {
        val buttonClickIntent = Intent(context, StatusBarButtonReceiver::class.java)
        // Only the ordinal is sent, so reordering entries changes which button the receiver
        // resolves; for example, Battery is 2.
        buttonClickIntent.putExtra(Keys.STATUS_BAR_BUTTON_ID, ordinal)
        // Using layId as the request code keeps the five PendingIntents distinct. With one shared
        // code, FLAG_UPDATE_CURRENT would give all of them the last extra.
        return PendingIntent.getBroadcast(context, layId, buttonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
