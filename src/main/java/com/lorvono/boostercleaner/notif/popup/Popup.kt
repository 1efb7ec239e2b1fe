package com.lorvono.boostercleaner.notif.popup

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.ext.getBitmap
import com.lorvono.boostercleaner.utils.keys.Keys
import java.lang.ref.WeakReference

/**
 * One popup notification. Only one is shown at a time, so every popup uses the same notification
 * id and a new one replaces the last.
 */
class Popup(private val context: Context, private val popupType: PopupType) {

    companion object {
        const val POPUP_CHANNEL_ID = "POPUP_CHANNEL"
        const val NOTIFICATION_ID = 100547

        /**
         * Extras are not compared when matching PendingIntents, so each action needs its own code.
         */
        private const val REQUEST_OPEN_FULLSCREEN = 1
        private const val REQUEST_OPEN_TAB = 2
        private const val REQUEST_CLOSE = 3
    }

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Held weakly so a finished PopupActivity is not kept alive by the popup.
     */
    private var popupActivity: WeakReference<Activity>? = null

    fun show() {
        createNotificationChannel()
        notificationManager.notify(NOTIFICATION_ID, createNotification())
        MyEvents.NotificationPush.log(popupType.optimizationToOpen())
    }

    fun closeNotification() {
        notificationManager.cancel(NOTIFICATION_ID)
    }

    fun closeNotificationAndActivity() {
        closeNotification()
        popupActivity?.get()?.finish()
        popupActivity = null
    }

    fun setPopupActivity(activity: Activity) {
        popupActivity = WeakReference(activity)
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(POPUP_CHANNEL_ID, "Popups", NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * A tap on the body opens the popup full screen, the button opens its tab, and Close or a
     * swipe away sends Close.
     */
    private fun createNotification(): Notification {
        val details = popupType.viewDetails(context)
        val closeIntent = actionIntent(PopupAction.Close, REQUEST_CLOSE)
        return NotificationCompat.Builder(context, POPUP_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(getBitmap(context, details.iconResource(), details.iconTintColorResource()))
            .setContentTitle(details.descriptionText())
            .setContentText(details.compoundText())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(actionIntent(PopupAction.OpenAsFullscreen(popupType), REQUEST_OPEN_FULLSCREEN))
            .addAction(0, context.getString(details.buttonTextResource()),
                actionIntent(PopupAction.OpenTab(popupType), REQUEST_OPEN_TAB))
            .addAction(0, "Close", closeIntent)
            .setDeleteIntent(closeIntent)
            .build()
    }

    private fun actionIntent(action: PopupAction, requestCode: Int): PendingIntent {
        val intent = Intent(context, PopupActionsReceiver::class.java)
        intent.putExtra(Keys.POPUP_ACTION_PARCELABLE, action)
        return PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
