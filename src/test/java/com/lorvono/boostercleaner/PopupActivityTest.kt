/*
 * Checks PopupActivity, the full-screen form of a popup, under Robolectric. It covers what the
 * activity shows for a battery popup, which taps close it, and that a newer popup closes an older
 * one. open passes the PopupType as a Parcelable extra under POPUP_TYPE, the same key the
 * notification's content intent uses.
 */
package com.lorvono.boostercleaner

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.notif.popup.Popup
import com.lorvono.boostercleaner.notif.popup.PopupActivity
import com.lorvono.boostercleaner.notif.popup.PopupType
import com.lorvono.boostercleaner.utils.ext.getBitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupActivityTest {

    private val app get() = CleanerApp.instance

    @Before
    fun setUp() = prepareHost()

    private fun open(type: PopupType): PopupActivity = Robolectric.buildActivity(
        PopupActivity::class.java, Intent(app, PopupActivity::class.java).putExtra("POPUP_TYPE", type as Parcelable)
    ).setup().get()

    @Test
    fun batteryPopupShowsItsDetailsAndOkOpensBatteryTab() {
        val activity = open(PopupType.Battery(15))
        assertEquals(app.getString(R.string.desc_2_battery), activity.findViewById<TextView>(R.id.popup_description).text)
        val percent = activity.findViewById<TextView>(R.id.popup_compound_text)
        assertEquals("15%", percent.text)
        // At 15% both the percent text and the icon are red.
        assertEquals(app.getColor(R.color.red), percent.currentTextColor)
        val icon = (activity.findViewById<ImageView>(R.id.popup_icon).drawable as BitmapDrawable).bitmap
        // sameAs compares pixels against ic_battery tinted red.
        assertTrue(icon.sameAs(getBitmap(app, R.drawable.ic_battery, R.color.red)))

        activity.findViewById<View>(R.id.popup_btn_ok).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Optimization.Battery.name, next.getStringExtra("FUNCTION_NAME"))
        assertTrue(next.getBooleanExtra("COME_FROM_NOTIFICATION", false))
        // OK leads to MainActivity with the Battery name and the notification flag. Launching
        // MainActivity with that very intent checks that it lands on the Battery tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(R.id.navigation_battery, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    @Test
    fun backgroundAndCloseIconFinish() {
        for (id in listOf(R.id.activity_popup_bg, R.id.popup_img_close)) {
            // Each tap gets a fresh activity, since one that is already finishing cannot show the
            // change.
            val activity = open(PopupType.Battery(15))
            assertFalse(activity.isFinishing)
            activity.findViewById<View>(id).performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun newerPopupClosesOlderNotificationAndItsActivity() {
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A last show time of zero lets each tryToShow pass the time gap between popups.
        app.prefManager.lastShowPopupTime = 0
        app.popupManager.tryToShow(PopupType.Battery(15))
        val older = open(PopupType.Battery(15))

        app.prefManager.lastShowPopupTime = 0
        app.popupManager.tryToShow(PopupType.ChargingImprover(40))
        // The second popup finishes the first one's open activity and replaces its notification.
        // One notification remains, titled for charging.
        assertTrue(older.isFinishing)
        assertEquals(app.getString(R.string.desc_charging),
            nm.getNotification(Popup.NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(1, nm.allNotifications.size)
    }
}
