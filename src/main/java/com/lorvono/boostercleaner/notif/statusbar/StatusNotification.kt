/*
 * Builds the ongoing, low-importance notification whose custom RemoteViews hold the
 * StatusBarButton shortcuts. It posts this as the service's foreground notification. The channel
 * and views are built once at construction, in declaration order. Each run() builds a new
 * Notification from them.
 */
package com.lorvono.boostercleaner.notif.statusbar

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.utils.ext.getBitmap

class StatusNotification(val context: StatusBarService) {

    companion object {
        const val STATUS_BAR_CHANNEL_ID = "STATUS_BAR_CHANNEL"
        const val STATUS_BAR_GROUP_ID = "STATUS_BAR_GROUP"
        const val NOTIFICATION_ID = 100546
    }

    /**
     * Creating a channel whose id already exists does not reset an importance the user has
     * changed.
     */
    private val channel = createNotificationChannel()
    private val remoteViews = createRemoteViews()

    private fun createNotificationChannel(): NotificationChannel {
        val channel = NotificationChannel(STATUS_BAR_CHANNEL_ID, "Status Bar",
            NotificationManager.IMPORTANCE_LOW)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return channel
    }

    private fun createRemoteViews(): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.status_bar_layout)


        for (button in StatusBarButton.values()) {
            remoteViews.setOnClickPendingIntent(button.layId, button.getPendingIntent(context))
            // Each layout's clicks go to that button's broadcast. Icons are set as bitmaps made
            // from the drawable and R.color.blue.
            remoteViews.setImageViewBitmap(button.iconId, getBitmap(context, button.iconDrawable, R.color.blue))
        }

        return remoteViews
    }

    fun run() {
        // The fixed NOTIFICATION_ID makes a repeat call replace the shown notification instead of
        // adding another.
        context.startForeground(NOTIFICATION_ID, createNotification())
    }

    private fun createNotification(): Notification {
        // setOngoing keeps the user from swiping the notification away.
        return NotificationCompat.Builder(context, STATUS_BAR_CHANNEL_ID)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setCustomContentView(remoteViews)
            .setOngoing(true)
            .setGroup(STATUS_BAR_GROUP_ID)
            .build()
    }
}
