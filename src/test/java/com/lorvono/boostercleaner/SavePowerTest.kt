package com.lorvono.boostercleaner

import android.app.AppOpsManager
import android.app.Dialog
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.Button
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
    private val resolver get() = app.contentResolver

    @Before
    fun setUp() {
        prepareHost()
        // The settings a phone has: 40 % brightness, 60 s timeout, vibration and sound on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 102)
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1)
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000)
        Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, 1)
        Settings.System.putInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED, 1)
    }

    private fun setCanWrite(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )

    private fun SavePowerActivity.radio(index: Int) =
        findViewById<RadioGroup>(R.id.save_power_radio_group).getChildAt(index * 2) as RadioButton

    private fun Dialog.value(row: Int) =
        findViewById<View>(row).findViewById<TextView>(R.id.battery_power_saving_value_tv).text.toString()

    @Test
    fun sleepModeAsksForAccessThenCancelRestoresAndApplyWritesSettings() {
        setCanWrite(false)
        val activity = Robolectric.buildActivity(SavePowerActivity::class.java).setup().get()
        runMainLooper()
        assertTrue(activity.radio(3).isChecked)

        activity.radio(2).performClick()
        runMainLooper()
        val asked = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.action)
        assertEquals("package:${app.packageName}", asked.dataString)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.power_saving_sleep_mode),
            dialog.findViewById<TextView>(R.id.dialog_power_saving_mode_tv).text.toString())
        assertEquals(listOf("25%", "30 sec", "Off", "Off"), listOf(
            R.id.dialog_power_saving_brightness, R.id.dialog_power_saving_timeout,
            R.id.dialog_power_saving_vibration, R.id.dialog_power_saving_sound
        ).map { dialog.value(it) })

        dialog.findViewById<Button>(R.id.dialog_power_saving_cancel_button).performClick()
        runMainLooper()
        assertFalse(dialog.isShowing)
        assertTrue(activity.radio(3).isChecked)
        assertFalse(activity.radio(2).isChecked)
        assertFalse(activity.isFinishing)

        setCanWrite(true)
        activity.radio(2).performClick()
        runMainLooper()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_power_saving_apply_button).performClick()
        runMainLooper(1000)
        assertEquals(
            listOf(63, 0, 30000, 0, 0),
            listOf(
                Settings.System.SCREEN_BRIGHTNESS, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_OFF_TIMEOUT, Settings.System.VIBRATE_WHEN_RINGING,
                Settings.System.SOUND_EFFECTS_ENABLED
            ).map { Settings.System.getInt(resolver, it) }
        )
        assertEquals(CompletedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAndBackButtonOpenResultScreen() {
        val onBack = Robolectric.buildActivity(SavePowerActivity::class.java).setup().get()
        onBack.onBackPressed()
        runMainLooper(1000)
        assertEquals(CompletedActivity::class.java.name, shadowOf(onBack).nextStartedActivity.component!!.className)
        assertTrue(onBack.isFinishing)

        val onButton = Robolectric.buildActivity(SavePowerActivity::class.java).setup().get()
        onButton.findViewById<View>(R.id.save_power_back_button).performClick()
        runMainLooper(1000)
        assertEquals(CompletedActivity::class.java.name, shadowOf(onButton).nextStartedActivity.component!!.className)
        assertTrue(onButton.isFinishing)
    }
}
