/*
 * Hosts six tabbed screens in one activity, keeping each screen's fragment alive and switching by
 * hiding the visible one and showing the chosen one. The bottom navigation bar drives the
 * switching. Setting its selected item, whether from a tap, an incoming intent or restored state,
 * runs the item listener, which swaps the fragment and the toolbar title. The active field tracks
 * the visible fragment. Other code can disable the bar, show badges from optimization states or
 * jump straight to the junk screen.
 */
package com.lorvono.boostercleaner.mvvm.views.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.ui.AppBarConfiguration
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.fragments.BatteryFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.DeleteAppsFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.JunkFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.OptimizerFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.PhoneFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.PushesFragment
import com.lorvono.boostercleaner.mvvm.views.other.dialogs.CloseDialog
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.keys.Keys
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Holds the most recent close dialog so that onResume can dismiss it; it stays null until back
     * is first pressed while navigation is enabled.
     */
    private var closeDialog: CloseDialog? = null

    private val junkFragment = JunkFragment()
    private val phoneFragment = PhoneFragment()
    private val batteryFragment = BatteryFragment()
    private val cpuFragment = OptimizerFragment()
    private val deleteAppsFragment = DeleteAppsFragment()
    private val pushesFragment = PushesFragment()
    private val fm: FragmentManager = supportFragmentManager
    /**
     * navigateToFragment hides whatever this names, so it must always be a fragment already added
     * here; it starts at the phone screen, the first one shown.
     */
    var active: Fragment = phoneFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Runs on every creation, recreation included, so each Optimization is reset before this
        // activity reads its state.
        Optimization.values().forEach { optimization -> optimization.setDefaultState(optimization) }

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_phone,
                R.id.navigation_battery,
                R.id.navigation_cpu,
                R.id.navigation_junk,
                R.id.navigation_delete_apps
            )
        )

        // The listener must be attached before setBottomId is called from proceedIntent or
        // onRestoreInstanceState, or a new selection would not change the visible fragment.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Fragments restored after a recreation give way to this activity's own six.
        fm.beginTransaction().apply { fm.fragments.forEach { remove(it) } }.commit()
        // All fragments are added once and hidden; navigation only toggles visibility
        for (fragment in setOf(phoneFragment, batteryFragment, cpuFragment, junkFragment, deleteAppsFragment, pushesFragment)) {
            addFragment(fragment)
        }

        // The phone screen is shown first; an intent handled next, or a restored bar selection,
        // may then switch to another tab.
        navigateToFragment(phoneFragment)
        proceedIntent(intent)
        MyEvents.ShowMainScreen.log()
        // Records the current time in epoch milliseconds as the last visit.
        CleanerApp.instance.prefManager.lastVisitedTime = System.currentTimeMillis()
    }

    fun setNavigationEnabled(isEnabled: Boolean) {
        val menu: Menu = findViewById<BottomNavigationView>(R.id.nav_view).menu
        // Every item from 0 to size - 1 gets the same enabled state.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isEnabled = isEnabled
        }
    }

    fun exit() {
        finish()
    }

    fun setAlertToNavigationItem() {
        // The badge on each optimization's navigation item is visible exactly while that
        // optimization is not optimized; getOrCreateBadge creates the badge on first use.
        Optimization.getAllOptimizationsList().forEach { optimization ->
            val navigationItem = findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(optimization.navigationId)
            navigationItem.isVisible = !optimization.optimized
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The bar brings back the tab it had before the recreation; its fragment follows.
        setBottomId(findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    /**
     * A later intent delivered to this existing instance goes through the same routing as the
     * launching one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        proceedIntent(intent)
    }

    /**
     * For ACTION_MOVE_TO_OPTIMIZATION, the OPTIMIZATION_NAME extra must equal an Optimization
     * constant name. A missing extra throws at !!, and an unknown name throws
     * IllegalArgumentException from valueOf. Any other action is ignored.
     */
    private fun proceedIntent(intent: Intent?) {
        intent ?: return
        val action = intent.action
        if (action == Keys.ACTION_MOVE_TO_OPTIMIZATION) {
            val optimization = Optimization.valueOf(intent.getStringExtra(Keys.OPTIMIZATION_NAME)!!)
            setBottomId(optimization.navigationId)
            // The click event is logged only when the extra is present and true; without it the
            // default is false.
            if (intent.getBooleanExtra(Keys.COME_FROM_NOTIFICATION, false)) {
                MyEvents.NotificationClick.log(optimization)
            }
        } else if (action == Keys.ACTION_OPEN_DELETE_APPS) {
            setBottomId(R.id.navigation_delete_apps)
        }
    }

    private fun addFragment(fragment: Fragment) {
        // Each fragment is tagged with its class's full name, and it is added and hidden in the
        // same transaction.
        fm.beginTransaction().add(R.id.nav_host_fragment_activity_main, fragment, fragment.javaClass.name)
            .hide(fragment).commit()
    }

    private fun navigateToFragment(fragment: Fragment) {
        // Hiding and showing share one transaction and apply together, while active is updated at
        // once even though commit only schedules the change.
        fm.beginTransaction().hide(active).show(fragment).commit()
        active = fragment
    }

    /**
     * This bypasses the bar, so the selected item and toolbar title stay as they were.
     */
    fun navigateToJunkFragment() {
        navigateToFragment(junkFragment)
    }

    /**
     * Assigning selectedItemId invokes the item listener, which performs the actual fragment
     * switch.
     */
    fun setBottomId(navigationId: Int) {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = navigationId
    }

    /**
     * Returning true marks the tapped item selected; an id not matched below returns false and
     * leaves both the selection and the fragment unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_phone -> {
                navigateToFragment(phoneFragment)
                findViewById<TextView>(R.id.toolbar_name).text = getString(R.string.phone_booster)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_battery -> {
                navigateToFragment(batteryFragment)
                findViewById<TextView>(R.id.toolbar_name).text = getString(R.string.battery_saver)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_cpu -> {
                navigateToFragment(cpuFragment)
                findViewById<TextView>(R.id.toolbar_name).text = getString(R.string.cpu_optimizer)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_junk -> {
                navigateToFragment(junkFragment)
                findViewById<TextView>(R.id.toolbar_name).text = getString(R.string.junk_cleaner)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_delete_apps -> {
                navigateToFragment(deleteAppsFragment)
                findViewById<TextView>(R.id.toolbar_name).text = getString(R.string.delete_apps)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_pushes -> {
                navigateToFragment(pushesFragment)
                findViewById<TextView>(R.id.toolbar_name).text = "Pushes"
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    override fun onBackPressed() {
        // Back only offers to close the app while navigation is enabled
        val navigationMenu: Menu = findViewById<BottomNavigationView>(R.id.nav_view).menu
        // Checking item 0 stands for the whole bar, because setNavigationEnabled sets every item
        // alike; super is never called, so back alone never finishes the activity.
        if (navigationMenu.getItem(0).isEnabled) {
            // Each qualifying press creates a fresh dialog and overwrites the previous reference.
            closeDialog = CloseDialog()
            closeDialog!!.show(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes any close dialog left open when the activity returns to the foreground; does
        // nothing while closeDialog is null.
        closeDialog?.dismiss()
    }


}
