/*
 * Robolectric tests of the power saving screen. setUp writes known values for five Settings.System
 * keys, so each test can read back what the screen wrote; setCanWrite grants or denies the
 * WRITE_SETTINGS app op. The main test picks sleep mode without the permission, which opens the
 * system page for granting it and shows a dialog of the mode's values; cancelling keeps the
 * earlier choice, and applying with the permission writes the settings and leads to the result
 * screen. Back navigation also leads there.
 */
package com.lorvono.boostercleaner

import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import android.provider.Settings.System.SCREEN_BRIGHTNESS
import android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE
import android.provider.Settings.System.SCREEN_OFF_TIMEOUT
import android.provider.Settings.System.SOUND_EFFECTS_ENABLED
import android.provider.Settings.System.VIBRATE_WHEN_RINGING
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import com.lorvono.boostercleaner.mvvm.views.other.activities.SavePowerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SavePowerTest {
    private val app get() = CleanerApp.instance
    /**
     * The order of these keys matches the values written in setUp and the values checked after
     * apply.
     */
    private val keys = listOf(SCREEN_BRIGHTNESS, SCREEN_BRIGHTNESS_MODE, SCREEN_OFF_TIMEOUT, VIBRATE_WHEN_RINGING, SOUND_EFFECTS_ENABLED)

    @Before
    fun setUp() {
        prepareHost()
        // The settings of the phone: 40 % brightness, automatic, 60 s timeout, vibration and sound on.
        keys.zip(listOf(102, 1, 60000, 1, 1)).forEach { (key, value) -> Settings.System.putInt(app.contentResolver, key, value) }
    }

    /**
     * Sets the app op mode for writing system settings: MODE_ALLOWED when allowed, MODE_ERRORED
     * otherwise.
     */
    private fun setCanWrite(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    private fun assertOpensResultScreen(activity: SavePowerActivity) {
        // Moves the looper clock on by one second, so that work posted with a delay of up to that
        // long has run before the check.
        runMainLooper(1000)
        assertEquals(CompletedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sleepModeAsksForAccessThenCancelRestoresAndApplyWritesSettings() {
        setCanWrite(false)
        val activity = Robolectric.buildActivity(SavePowerActivity::class.java).setup().get()
        // Only the children at indices 0, 2, 4 and 6 are taken, as the four radio buttons; the odd
        // children are skipped.
        val radios = activity.findViewById<RadioGroup>(R.id.save_power_radio_group).let { g -> (0..3).map { g.getChildAt(it * 2) as RadioButton } }
        fun checked() = radios.map { it.isChecked }
        // The fourth mode starts checked.
        assertEquals(listOf(false, false, false, true), checked())

        radios[2].performClick()
        runMainLooper()
        val asked = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.action)
        // Without the permission, choosing sleep mode sends the user to the system write settings
        // page for this package.
        assertEquals("package:${app.packageName}", asked.dataString)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Sleep mode", dialog.findViewById<TextView>(R.id.dialog_power_saving_mode_tv).text.toString())
        assertEquals(listOf("25%", "30 sec", "Off", "Off"), listOf(R.id.dialog_power_saving_brightness, R.id.dialog_power_saving_timeout,
            R.id.dialog_power_saving_vibration, R.id.dialog_power_saving_sound)
            .map { dialog.findViewById<View>(it).findViewById<TextView>(R.id.battery_power_saving_value_tv).text.toString() })

        dialog.findViewById<View>(R.id.dialog_power_saving_cancel_button).performClick()
        runMainLooper()
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog and leaves the fourth mode checked, not the clicked one.
        assertEquals(listOf(false, false, false, true), checked())

        setCanWrite(true)
        radios[2].performClick()
        runMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_power_saving_apply_button).performClick()
        // Worked values: 25 % of the 0 to 255 brightness range is 63.75, stored as 63; mode 0 is
        // manual brightness; 30 sec is 30000 ms; vibration and sound effects are written as 0,
        // off.
        assertEquals(listOf(63, 0, 30000, 0, 0), keys.map { Settings.System.getInt(app.contentResolver, it) })
        assertOpensResultScreen(activity)
    }

    @Test
    fun backAndBackButtonOpenResultScreen() {
        // Both the system back action and the screen's own back button end in the result screen.
        Robolectric.buildActivity(SavePowerActivity::class.java).setup().get().apply { onBackPressed() }.let(::assertOpensResultScreen)
        Robolectric.buildActivity(SavePowerActivity::class.java).setup().get()
            .apply { findViewById<View>(R.id.save_power_back_button).performClick() }.let(::assertOpensResultScreen)
    }
}
