/*
 * Handles taps on the popup notification, which arrive as broadcasts carrying a PopupAction
 * parcelable. Close only dismisses the current popup's notification. OpenAsFullscreen starts
 * PopupActivity and OpenTab starts MainActivity on the matching optimization, and each of these
 * dismisses the notification only after starting its activity. Empty actions, and intents without
 * the extra, do nothing.
 */
package com.lorvono.boostercleaner.notif.popup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.utils.keys.Keys

class PopupActionsReceiver : BroadcastReceiver() {

    /**
     * Assigned near the start of each onReceive; the private helpers read it, so calling one
     * before that assignment throws for an uninitialized lateinit.
     */
    lateinit var context: Context

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getParcelableExtra<PopupAction>(Keys.POPUP_ACTION_PARCELABLE)
        // A missing or unreadable extra ends handling here, before any notification is closed.
        action ?: return
        logPopup("Received popup :\n$action")

        this.context = context
        if (action is PopupAction.Close) {
            closeNotification()
        } else if (action is PopupAction.OpenAsFullscreen) {
            openAsFullscreen(action.popupType)
            closeNotification()
        } else if (action is PopupAction.OpenTab) {
            openTab(action.popupType)
            closeNotification()
        } else if (action is PopupAction.Empty) {
            /*ignore*/
        }
    }

    private fun closeNotification() {
        val app = context.applicationContext as CleanerApp
        app.popupManager.current?.closeNotification()
    }

    private fun openAsFullscreen(popupType: PopupType) {
        logPopup("Send open as fullscreen :\n$popupType")
        val intent = Intent(context, PopupActivity::class.java)
        // A receiver context is not an Activity, so NEW_TASK is required for startActivity to work
        // from here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(Keys.POPUP_TYPE_PARCELABLE, popupType)
        context.startActivity(intent)
    }

    private fun openTab(popupType: PopupType) {
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Keys.ACTION_MOVE_TO_OPTIMIZATION
        // The optimization travels as its name String, not as the enum value.
        intent.putExtra(Keys.OPTIMIZATION_NAME, popupType.optimizationToOpen().name)
        intent.putExtra(Keys.COME_FROM_NOTIFICATION, true)
        context.startActivity(intent)
    }
}
