/*
 * Handles a status bar button tap: it opens MainActivity on that button's optimization, then asks
 * the system to close its dialogs and shade.
 */
package com.lorvono.boostercleaner.notif.statusbar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.utils.keys.Keys

class StatusBarButtonReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val buttonId = intent.getIntExtra(Keys.STATUS_BAR_BUTTON_ID, -1)
        // A value of -1 means the extra is missing, so that broadcast is ignored.
        if (buttonId == -1) return
        // The extra is an ordinal; for example, 2 gives Battery, which opens Optimization.Battery.
        openMainActivity(context, StatusBarButton.values()[buttonId])
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    private fun openMainActivity(context: Context, statusBarButton: StatusBarButton) {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = Keys.ACTION_MOVE_TO_OPTIMIZATION
        intent.putExtra(Keys.OPTIMIZATION_NAME, statusBarButton.optimizationToOpen.name)
        // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TOP brings
        // an existing MainActivity forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        context.startActivity(intent)
    }
}
