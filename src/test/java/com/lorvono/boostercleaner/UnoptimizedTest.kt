/*
 * Robolectric tests of how optimizations are undone. The first test stores one optimization half
 * an hour old and one two hours old, then launches MainActivity: only the recent one stays
 * optimized, an alarm for UnoptimizedReceiver is set an hour after its stored time, and firing
 * that alarm undoes it. The second test undoes Booster through the receiver right after its
 * optimize button is pressed and checks it stays undone five seconds later, with no activity
 * started.
 */
package com.lorvono.boostercleaner

import android.app.AlarmManager
import android.content.Intent
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.view.View
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.PhoneFragment
import com.lorvono.boostercleaner.utils.receivers.UnoptimizedReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnoptimizedTest {

    @Before
    fun setUp() = prepareHost()

    @Test
    fun launchKeepsOnlyOptimizationsOfTheLastHourAndTheAlarmUndoesThem() {
        val prefs = CleanerApp.instance.prefManager
        // Half an hour ago, so still within the hour.
        val boosted = System.currentTimeMillis() - HOUR_IN_MILLIS / 2
        prefs.phoneLastOptimizedTime = boosted
        // Two hours ago, past the hour.
        prefs.batteryLastOptimizedTime = System.currentTimeMillis() - 2 * HOUR_IN_MILLIS
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runMainLooper()
        assertTrue(Optimization.Booster.optimized)
        assertTrue(Optimization.Battery.unoptimized)

        // The alarm falls an hour after the stored optimization, not an hour after this launch.
        val alarms = shadowOf(CleanerApp.instance.getSystemService(AlarmManager::class.java))
        // Exactly one alarm must target UnoptimizedReceiver; single fails on none or more.
        val alarm = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == UnoptimizedReceiver::class.java.name
        }
        assertEquals(boosted, prefs.phoneLastOptimizedTime)
        // For a launch at time T the stored time is T minus 30 minutes, so the alarm is at T plus
        // 30 minutes.
        assertEquals(boosted + HOUR_IN_MILLIS, alarm.triggerAtTime)

        alarms.fireAlarm(alarm)
        runMainLooper()
        assertTrue(Optimization.Booster.unoptimized)
    }

    @Test
    fun optimizationUndoneWithinItsFiveSecondsStaysUndone() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooper()
        main.supportFragmentManager.findFragmentByTag(PhoneFragment::class.java.name)!!.requireView()
            .findViewById<View>(R.id.btn_optimize).performClick()
        // The receiver is called directly, for Booster, straight after the click.
        UnoptimizedReceiver().onReceive(main, Intent().putExtra("FUNCTION_NAME", "Booster"))
        // Five seconds pass; Booster stays unoptimized and no activity is started.
        runMainLooper(5000)
        assertTrue(Optimization.Booster.unoptimized)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
