/*
 * Checks MainActivity's bottom navigation under Robolectric for taps, intents at launch and later,
 * recreation and the optimization badges. For each case it checks three things: the visible
 * fragment, the toolbar title and the selected tab. The shown helper folds these three into one
 * Triple, so each expectation is a single equality. It also fails early unless exactly one
 * fragment is unhidden. The looper is run after every tap or intent before the state is read.
 */
package com.lorvono.boostercleaner

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.BatteryFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.DeleteAppsFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.JunkFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.OptimizerFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.PhoneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = prepareHost()

    /** The one fragment shown, the toolbar title and the selected tab. */
    private fun MainActivity.shown(): Triple<Class<out Fragment>, String, Int> {
        // Fragments are counted by isHidden rather than by presence, since the manager holds
        // several. Two unhidden ones would mean a switch left the old fragment showing.
        val visible = supportFragmentManager.fragments.filter { !it.isHidden }
        assertEquals(1, visible.size)
        return Triple(
            visible[0].javaClass, findViewById<TextView>(R.id.toolbar_name).text.toString(),
            findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId
        )
    }

    @Test
    fun eachTabShowsItsFragmentAndTitle() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooper()
        // Phone Booster is the start screen. The loop ends back on Phone to check that returning
        // to the first tab works too.
        assertEquals(Triple(PhoneFragment::class.java, "Phone Booster", R.id.navigation_phone), main.shown())
        for (screen in listOf(
            Triple(BatteryFragment::class.java, "Battery Saver", R.id.navigation_battery),
            Triple(OptimizerFragment::class.java, "CPU Optimizer", R.id.navigation_cpu),
            Triple(JunkFragment::class.java, "Junk Cleaner", R.id.navigation_junk),
            Triple(DeleteAppsFragment::class.java, "Delete apps", R.id.navigation_delete_apps),
            Triple(PhoneFragment::class.java, "Phone Booster", R.id.navigation_phone),
        )) {
            main.findViewById<View>(screen.third).performClick()
            runMainLooper()
            assertEquals(screen, main.shown())
        }
    }

    @Test
    fun intentActionsSelectTheirTabAtLaunchAndLater() {
        // FUNCTION_NAME carries an Optimization name, here Battery, which picks the tab.
        val battery = Intent("MOVE_TO_OPTIMIZATION").putExtra("FUNCTION_NAME", "Battery")
        val controller = Robolectric.buildActivity(MainActivity::class.java, battery).setup()
        runMainLooper()
        val main = controller.get()
        val batteryTab = Triple(BatteryFragment::class.java, "Battery Saver", R.id.navigation_battery)
        assertEquals(batteryTab, main.shown())

        // newIntent reaches the running activity, so this checks the later path apart from the
        // launch path.
        controller.newIntent(Intent("OPEN_DELETE_APPS"))
        runMainLooper()
        assertEquals(Triple(DeleteAppsFragment::class.java, "Delete apps", R.id.navigation_delete_apps), main.shown())

        // Sending the battery intent again after switching away shows that a repeated intent still
        // moves the tab.
        controller.newIntent(battery)
        runMainLooper()
        assertEquals(batteryTab, main.shown())
    }

    @Test
    fun badgeOnEachUndoneOptimizationGoesOnceDone() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooper()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // Every Optimization value has a badge on its navigationId, visible while that
        // optimization is undone. Delete apps has no optimization and so no badge at all.
        Optimization.values().forEach { assertTrue(it.name, nav.getBadge(it.navigationId)!!.isVisible) }
        assertNull(nav.getBadge(R.id.navigation_delete_apps))

        // The Phone fragment is found by its class-name tag and its optimize button is pressed.
        // The 5000 lets the run finish.
        main.supportFragmentManager.findFragmentByTag(PhoneFragment::class.java.name)!!.requireView()
            .findViewById<View>(R.id.btn_optimize).performClick()
        runMainLooper(5000)
        // Only the finished optimization loses its badge; Battery's stays.
        assertFalse(nav.getBadge(R.id.navigation_phone)!!.isVisible)
        assertTrue(nav.getBadge(R.id.navigation_battery)!!.isVisible)
    }

    @Test
    fun recreationKeepsOneSetOfFragmentsAndTheTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.navigation_battery).performClick()
        runMainLooper()
        val main = controller.recreate().get()
        runMainLooper()
        // Six fragments after recreation show that the restored fragments were reused rather than
        // a second set being added. The selected Battery tab survives as well.
        assertEquals(6, main.supportFragmentManager.fragments.size)
        assertEquals(Triple(BatteryFragment::class.java, "Battery Saver", R.id.navigation_battery), main.shown())
    }
}
