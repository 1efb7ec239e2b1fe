/*
 * Tests the popup system as a whole under Robolectric. It covers what app start registers and
 * schedules, which sources post a popup, when a popup is held back and shown later, and where taps
 * on the notification lead. A popup is read back as the notification with Popup.NOTIFICATION_ID
 * and identified by its title. Before each source, popupFrom clears notifications and moves the
 * last popup an hour back. Every check therefore starts with no popup shown and the time gap
 * already passed.
 */
package com.lorvono.boostercleaner

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Parcelable
import android.telephony.TelephonyManager
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.notif.popup.Popup
import com.lorvono.boostercleaner.notif.popup.PopupActivity
import com.lorvono.boostercleaner.notif.popup.PopupSchedule
import com.lorvono.boostercleaner.notif.popup.PopupType
import com.lorvono.boostercleaner.notif.statusbar.StatusBarService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PopupsTest {

    private val app get() = CleanerApp.instance
    private val nm get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Only the alarms aimed at PopupScheduleReceiver are kept; others, such as
     * UnoptimizedReceiver's, are left out.
     */
    private val alarms
        get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.filter {
            shadowOf(it.operation).savedIntent.component?.className == PopupSchedule.PopupScheduleReceiver::class.java.name
        }

    @Before
    fun setUp() {
        prepareHost()
        // All optimizations start undone, since an optimized one gets no popup.
        Optimization.values().forEach { it.updateState(OptimizationState.UNOPTIMIZED) }
    }

    private fun popup(): Notification? = shadowOf(nm).getNotification(Popup.NOTIFICATION_ID)
    private fun title() = popup()?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** Sends [source] with no popup shown for an hour and returns the popup's title, if one is shown. */
    private fun popupFrom(source: () -> Unit): String? {
        nm.cancelAll()
        app.prefManager.lastShowPopupTime = System.currentTimeMillis() - 3600_000
        source()
        runMainLooper()
        return title()
    }

    private fun fireAlarm(name: String, additional: Boolean) = alarms.single {
        val extras = shadowOf(it.operation).savedIntent
        // A missing IS_ADDITIONAL_PUSH reads as true here. single fails unless exactly one alarm
        // matches both the name and the flag.
        extras.getStringExtra("FUNCTION_NAME") == name && extras.getBooleanExtra("IS_ADDITIONAL_PUSH", true) == additional
    }.operation!!.send()

    private fun battery(level: Int, plugged: Int) = app.sendBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
    )

    private fun packageEvent(action: String) = app.sendBroadcast(Intent(action, Uri.parse("package:com.example.notes")))

    @Test
    fun appStartRegistersReceiversSetsSixDailyAlarmsAndStartsStatusBar() {
        val registered = shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass.simpleName }
        // containsAll lets the app register more receivers than these four.
        assertTrue(registered.toString(), registered.containsAll(
            listOf("UnlockReceiver", "BatteryReceiver", "AppDeletedOrInstalledReceiver", "ScreenOnReceiver")
        ))

        // Each alarm becomes a line of name, additional flag and local time, with hour and minute
        // not zero-padded. Sorting makes the order of scheduling irrelevant.
        val slots = alarms.map {
            val intent = shadowOf(it.operation).savedIntent
            val at = Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }
            assertEquals(AlarmManager.INTERVAL_DAY, it.interval)
            // Each alarm repeats daily and is set in the future.
            assertTrue(it.triggerAtTime > System.currentTimeMillis())
            "${intent.getStringExtra("FUNCTION_NAME")} ${intent.getBooleanExtra("IS_ADDITIONAL_PUSH", true)} " +
                "${at[Calendar.HOUR_OF_DAY]}:${at[Calendar.MINUTE]}"
        }.sorted()
        assertEquals(listOf("Booster false 11:15", "Booster true 18:46", "Cpu false 15:58", "Cpu true 14:27",
            "Junk false 19:48", "Junk true 12:56"), slots)

        // App start also starts StatusBarService.
        assertEquals(StatusBarService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun eachSourcePostsItsPopup() {
        // While Junk is undone, its main alarm posts the junk popup with a Clean action. Once Junk
        // is optimized, the same alarm posts nothing.
        assertEquals(app.getString(R.string.desc_4_junk), popupFrom { fireAlarm("Junk", false) })
        assertEquals("Clean", popup()!!.actions[0].title)
        Optimization.Junk.updateState(OptimizationState.OPTIMIZED)
        assertNull(popupFrom { fireAlarm("Junk", false) })

        // The additional Booster push needs the app to have gone unvisited. A last visit 25 hours
        // back shows it; a visit just now blocks it.
        app.prefManager.lastVisitedTime = System.currentTimeMillis() - 25 * 3600_000L
        assertEquals(app.getString(R.string.desc_1_booster), popupFrom { fireAlarm("Booster", true) })
        app.prefManager.lastVisitedTime = System.currentTimeMillis()
        assertNull(popupFrom { fireAlarm("Booster", true) })

        // Unplugged, 30% posts the battery popup and 31% does not. Plugged in, 30% posts the
        // charging popup instead, and 31% posts nothing.
        assertNull(popupFrom { battery(31, 0) })
        assertEquals(app.getString(R.string.desc_2_battery), popupFrom { battery(30, 0) })
        assertEquals("30%", popup()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(app.getString(R.string.desc_charging), popupFrom { battery(30, BatteryManager.BATTERY_PLUGGED_AC) })
        assertNull(popupFrom { battery(31, BatteryManager.BATTERY_PLUGGED_AC) })

        // Both the install and the full removal of com.example.notes name the app as notes.
        assertEquals(app.getString(R.string.app_installed, "notes"), popupFrom { packageEvent(Intent.ACTION_PACKAGE_ADDED) })
        // An update of an installed app is no install.
        assertNull(popupFrom {
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")).putExtra(Intent.EXTRA_REPLACING, true))
        })
        assertEquals(app.getString(R.string.app_deleted, "notes"),
            popupFrom { packageEvent(Intent.ACTION_PACKAGE_FULLY_REMOVED) })
    }

    @Test
    fun blockedPopupIsQueuedAndShownOnceItMay() {
        val installed = app.getString(R.string.app_installed, "notes")
        val userPresent = { app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT)); runMainLooper() }

        // 20 minutes after the last popup: queued; a minute later the unlock shows it. (The app reads the
        // real clock, which Robolectric leaves alone, so the minute is taken off the last show time.)
        nm.cancelAll()
        // Twenty minutes after the last popup is too soon, so the install popup is queued and the
        // unlock does not show it. Moving the last show a minute further back lets the next unlock
        // show it.
        app.prefManager.lastShowPopupTime = System.currentTimeMillis() - 20 * 60_000
        packageEvent(Intent.ACTION_PACKAGE_ADDED)
        userPresent()
        assertNull(popup())
        app.prefManager.lastShowPopupTime -= 60_000
        userPresent()
        assertEquals(installed, title())

        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // During a call the popup is held back; once the call state is idle, the unlock shows it.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertNull(popupFrom { packageEvent(Intent.ACTION_PACKAGE_ADDED) })
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        userPresent()
        assertEquals(installed, title())

        // Locked: the screen turning on waits 8 s for the unlock.
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setKeyguardLocked(true)
        // A locked device holds back the battery popup, and screen-on alone does not show it.
        // After the unlock, the popup appears within the 8 s run.
        assertNull(popupFrom { battery(30, 0) })
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        runMainLooper()
        keyguard.setKeyguardLocked(false)
        assertNull(title())
        runMainLooper(8000)
        assertEquals(app.getString(R.string.desc_2_battery), title())
    }

    @Test
    fun notificationTapsReachPopupActionsReceiver() {
        // show goes through popupFrom, which clears any notification and resets the gap, so each
        // tap below gets a fresh CPU popup.
        val show = { popupFrom { app.popupManager.tryToShow(PopupType.PopupOptimization(Optimization.Cpu)) } }

        show()
        // The first action opens MainActivity on the Cpu tab with the notification flag and
        // removes the notification.
        popup()!!.actions[0].actionIntent.send()
        runMainLooper()
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tab.component!!.className)
        assertEquals("MOVE_TO_OPTIMIZATION", tab.action)
        assertEquals("Cpu", tab.getStringExtra("FUNCTION_NAME"))
        assertTrue(tab.getBooleanExtra("COME_FROM_NOTIFICATION", false))
        assertNull(popup())

        show()
        // Tapping the notification body opens PopupActivity with an equal PopupType and removes
        // the notification.
        popup()!!.contentIntent.send()
        runMainLooper()
        val full = shadowOf(app).nextStartedActivity
        assertEquals(PopupActivity::class.java.name, full.component!!.className)
        assertEquals(PopupType.PopupOptimization(Optimization.Cpu), full.getParcelableExtra<Parcelable>("POPUP_TYPE"))
        assertNull(popup())

        show()
        // The second action starts nothing but still removes the notification.
        popup()!!.actions[1].actionIntent.send()
        runMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(popup())
    }
}
