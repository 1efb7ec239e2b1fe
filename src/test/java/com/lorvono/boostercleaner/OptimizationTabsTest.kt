/*
 * Runs the Phone Booster, Battery and CPU tabs of MainActivity under Robolectric against fixed
 * system data: installed packages, memory info, battery properties and a sticky battery broadcast.
 * setUp installs three packages that differ only in their flags. KillRecorder adds every package
 * passed to killBackgroundProcesses to the shared killed list, so the booster test can check which
 * packages were killed. Each test calls launch, then screen to tap a tab, then reads that tab's
 * figures. Finally it presses optimize and runs the looper until the result screen is started.
 */
package com.lorvono.boostercleaner

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.BaseFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.BatteryFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.OptimizerFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.PhoneFragment
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import com.lorvono.boostercleaner.mvvm.views.other.activities.SavePowerActivity
import com.lorvono.boostercleaner.utils.receivers.UnoptimizedReceiver
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.text.DecimalFormat
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OptimizationTabsTest.KillRecorder::class])
class OptimizationTabsTest {

    /** Robolectric keeps only the last killed package; this keeps them all. */
    @Implements(ActivityManager::class)
    class KillRecorder : ShadowActivityManager() {
        @Implementation
        public override fun killBackgroundProcesses(packageName: String) {
            // killed lives in the companion, so a single list is shared by every shadow instance
            // and every test.
            killed += packageName
        }
    }

    private val app = CleanerApp.instance
    /**
     * Set by launch; a test must call launch before screen or startedActivity.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        prepareHost()
        // killed is static and outlives the test instance, so it is emptied before each test.
        killed.clear()
        val pm = shadowOf(app.packageManager)
        // The three packages are a plain user app, a stopped one and a system app. The booster
        // test expects the first two to be killed and the system one left alone.
        for ((name, flags) in listOf(
            "com.example.user" to 0, "com.example.stopped" to ApplicationInfo.FLAG_STOPPED,
            "com.example.system" to ApplicationInfo.FLAG_SYSTEM
        )) pm.installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().also { it.packageName = name; it.flags = flags }
        })
    }

    private fun launch() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooper()
    }

    /** Taps the screen's tab and returns its view. */
    private inline fun <reified T : BaseFragment> screen(): View {
        // Fragments are tagged with their class name. The tab to tap comes from the fragment's own
        // optimization, so screen works for any BaseFragment.
        val fragment = main.supportFragmentManager.findFragmentByTag(T::class.java.name) as T
        main.findViewById<View>(fragment.optimization.navigationId).performClick()
        runMainLooper()
        return fragment.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each battery info row is an include whose value sits in battery_info_text_detail_tv.
     */
    private fun View.detail(id: Int) = findViewById<View>(id).text(R.id.battery_info_text_detail_tv)
    private fun color(id: Int) = app.getColor(id)
    /**
     * Robolectric removes the intent as it returns it, so each call yields the next started
     * activity. The !! throws if none was started.
     */
    private fun startedActivity() = shadowOf(main).nextStartedActivity.component!!.className

    /**
     * Sent once the screen is up: Robolectric hands a sticky broadcast to a receiver inside
     * registerReceiver, before BatteryViewModel sets its listener; Android posts it to the looper.
     */
    private fun sendBattery() = app.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
    ).also { runMainLooper() }

    @Test
    fun boosterShowsRamThenKillsUserAppsAndTurnsOptimized() {
        // Total RAM comes from the first line of the host's /proc/meminfo, digits only, in kB, so
        // the expectations follow the machine running the test. availMem is set to leave exactly
        // 1536 MB used.
        val memTotalKb = File("/proc/meminfo").readLines()[0].filter(Char::isDigit).toLong()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = memTotalKb * 1024
            availMem = totalMem - 1536L * 1048576
        })
        launch()
        val v = screen<PhoneFragment>()
        assertEquals("1536 MB", v.text(R.id.tvValue))
        assertEquals("1,53 GB/", v.text(R.id.usedRamText))
        assertEquals("1,53 GB/", v.text(R.id.usedRamProcessesText))
        // For example, a total of 16777216 kB divided by 1048576 gives 16, formatted as 16 GB
        // under #.##.
        val total = DecimalFormat("#.##").format(memTotalKb / 1048576.0) + " GB"
        assertEquals(total, v.text(R.id.totalRamText))
        assertEquals(total, v.text(R.id.processesTotalRamText))
        // memTotalKb / 1024 is whole MB. With 16384 MB, 1536 / 16384 * 100 is 9.375, which rounds
        // to 9%.
        val percent = (1536f / (memTotalKb / 1024) * 100).roundToInt()
        assertEquals("$percent%", v.text(R.id.ramValueText))
        for (bar in listOf(R.id.circularProgressBar, R.id.secondCircularProgressBar))
            assertEquals(percent.toFloat(), v.findViewById<CircularProgressBar>(bar).progress)
        assertEquals("2", v.text(R.id.processesValueText)) // this app and com.example.user
        // Red marks the unoptimized state; the same text turns blue after the run.
        assertEquals(color(R.color.red), v.findViewById<TextView>(R.id.ramValueText).currentTextColor)

        val before = System.currentTimeMillis()
        val button = v.findViewById<View>(R.id.btn_optimize)
        button.performClick() // the animation frames move Robolectric's clock on while the looper runs
        // During the run the button and every bottom tab are disabled, so no other tab can start
        // meanwhile.
        assertFalse(button.isEnabled)
        val menu = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertTrue((0 until menu.size()).none { menu.getItem(it).isEnabled })
        // The kills happen on the click itself, before the looper runs. The stopped package is
        // killed, the system one is not.
        assertEquals(setOf("com.example.user", "com.example.stopped"), killed.toSet())

        runMainLooper(5000)
        assertTrue(Optimization.Booster.optimized)
        val stored = app.prefManager.phoneLastOptimizedTime
        // The stored time must fall between the moment before the click and now.
        assertTrue(stored in before..System.currentTimeMillis())
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == UnoptimizedReceiver::class.java.name }
        // The alarm for UnoptimizedReceiver is set exactly one hour after the stored time. single
        // fails if that alarm is missing or set twice.
        assertEquals(stored + HOUR_IN_MILLIS, alarm.triggerAtTime)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)
        assertEquals(CompletedActivity::class.java.name, startedActivity())
        assertEquals(color(R.color.blue), v.findViewById<TextView>(R.id.ramValueText).currentTextColor)
        assertTrue(button.isEnabled)
        // The start and finish events reach the analytics stand-in, the interstitial in between.
        val events = ShadowLog.getLogsForTag("tag_analytics").map { it.msg }
        assertEquals(
            listOf("optimize_start_booster", "show_inter", "optimize_finish_booster"),
            events.filter { it.startsWith("optimize_") || it == "show_inter" }
        )
    }

    @Test
    fun batteryShowsBroadcastValuesAndDialogLeadsOn() {
        shadowOf(app.getSystemService(BatteryManager::class.java)).apply {
            // The charge counter is in microampere-hours and the capacity in percent. 1,260,000
            // µAh at 42% scales to 3,000,000 µAh at 100%, which matches the expected 3000 mAh.
            setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 1_260_000)
            setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        }
        launch()
        val v = screen<BatteryFragment>()
        // The broadcast's temperature is in tenths of a degree, so 315 is shown as 31 °C. Voltage
        // is in millivolts, so 4100 is shown as 4.1 V.
        sendBattery()
        assertEquals("42%", v.findViewById<View>(R.id.include).text(R.id.tvValue))
        assertEquals("6h 18m", v.text(R.id.text_lef_battery_time))
        assertEquals("31 °C", v.detail(R.id.battery_info_temp_include))
        assertEquals("4.1 V", v.detail(R.id.battery_info_voltage_include))
        assertEquals("3000 mAh", v.detail(R.id.battery_info_capacity_include))
        assertEquals("Good", v.detail(R.id.battery_info_health_include))
        assertEquals("Li-ion", v.detail(R.id.battery_info_type_include))

        // Each pass starts a new run. Yes on the save-power dialog opens SavePowerActivity; no
        // goes to CompletedActivity.
        for ((answer, next) in listOf(
            R.id.dialog_save_power_yes_button to SavePowerActivity::class.java,
            R.id.dialog_save_power_no_button to CompletedActivity::class.java
        )) {
            v.findViewById<View>(R.id.btn_optimize).performClick()
            runMainLooper(5000)
            ShadowDialog.getLatestDialog().findViewById<View>(answer).performClick()
            runMainLooper()
            assertEquals(next.name, startedActivity())
        }
    }

    @Test
    fun cpuShowsTemperatureAndProcessesAndDropsTheNoteOnceOptimized() {
        launch()
        val v = screen<OptimizerFragment>()
        // The CPU temperature comes from the same battery broadcast, 315 tenths shown as 31 °C.
        // The process count of 2 matches the booster's.
        sendBattery()
        assertEquals("31 °C", v.findViewById<View>(R.id.include).text(R.id.tvValue))
        assertEquals("2", v.text(R.id.cpuProcessesValue))
        val note = v.findViewById<View>(R.id.cpuMayBeLowerText)
        // The cpuMayBeLowerText note is visible before the run and gone after it.
        assertEquals(View.VISIBLE, note.visibility)

        v.findViewById<View>(R.id.btn_optimize).performClick()
        runMainLooper(5000)
        assertEquals(View.GONE, note.visibility)
        assertEquals(CompletedActivity::class.java.name, startedActivity())
    }

    companion object {
        /**
         * KillRecorder instances are created by Robolectric, so the list they share must be
         * static.
         */
        val killed = mutableListOf<String>()
    }
}
