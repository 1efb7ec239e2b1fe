/*
 * Robolectric tests of the status bar service and the pushes screen. setUp clears the service's
 * static instance and the services recorded as started, so each test begins with no service. The
 * tests check that each button of the ongoing notification opens MainActivity on an optimization,
 * that a removed task restarts the service while a forced stop does not, and that the pushes
 * screen posts a popup notification and stops the service.
 */
package com.lorvono.boostercleaner

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.PushesFragment
import com.lorvono.boostercleaner.notif.popup.Popup
import com.lorvono.boostercleaner.notif.statusbar.StatusBarService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatusBarTest {

    private val app get() = CleanerApp.instance

    @Before
    fun setUp() {
        prepareHost()
        StatusBarService.instance = null
        shadowOf(app).clearStartedServices()
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1.
     */
    private fun startService() = Robolectric.buildService(StatusBarService::class.java).create().startCommand(0, 1)

    private fun assertStartedAgain() =
        assertEquals(StatusBarService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

    @Test
    fun ongoingNotificationButtonsOpenTheirTabs() {
        val service = startService().get()
        val notification = shadowOf(service).lastForegroundNotification
        // Masks the flags so only the ongoing bit is compared.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags and Notification.FLAG_ONGOING_EVENT)
        // Inflates the notification's RemoteViews into a real view tree, so its buttons can be
        // clicked.
        val bar = notification.contentView.apply(app, FrameLayout(app))

        val buttons = listOf(R.id.status_bar_lay_1, R.id.status_bar_lay_2, R.id.status_bar_lay_3,
            R.id.status_bar_lay_4, R.id.status_bar_lay_5)
        val tabs = buttons.map { id ->
            bar.findViewById<View>(id).performClick()
            runMainLooper()
            val next = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            assertEquals("MOVE_TO_OPTIMIZATION", next.action)
            next.getStringExtra("FUNCTION_NAME")
        }
        // The five buttons map in order to Booster, Booster, Battery, Cpu and Junk.
        assertEquals(listOf("Booster", "Booster", "Battery", "Cpu", "Junk"), tabs)
    }

    @Test
    fun removedServiceIsStartedAgainAndStoppedOneIsNot() {
        val controller = startService()
        // Removing the task makes the service request its own start again.
        controller.get().onTaskRemoved(null)
        assertStartedAgain()
        StatusBarService.forceDestroy(app)
        controller.destroy()
        // After forceDestroy, destroying the service starts nothing.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun pushesScreenShowsRandomPopupAndStopsStatusBar() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pushes = main.supportFragmentManager.findFragmentByTag(PushesFragment::class.java.name)!!
        // No menu item leads there: selecting its id changes nothing.
        main.setBottomId(R.id.navigation_pushes)
        assertTrue(pushes.isHidden)

        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Clears the stored time of the last popup before the push button is expected to post one.
        app.prefManager.lastShowPopupTime = 0
        assertNull(nm.getNotification(Popup.NOTIFICATION_ID))
        pushes.requireView().findViewById<Button>(R.id.pushes_fragment_btn_push).performClick()
        assertNotNull(nm.getNotification(Popup.NOTIFICATION_ID))

        pushes.requireView().findViewById<Button>(R.id.pushes_fragment_btn_close_status_bar).performClick()
        // The close button stops StatusBarService.
        assertEquals(StatusBarService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
