/*
 * Holds the list of power-saving modes and turns mode-button taps into one-shot events for the
 * screen: a settings-permission intent and a request to open a dialog for the chosen mode. The
 * screen reports back through onModeApplied or onModeCancelled, which either move the selected
 * position or re-emit it unchanged.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.battery.PowerSavingMode
import com.lorvono.boostercleaner.mvvm.model.battery.ScreenTimeout
import com.lorvono.boostercleaner.utils.system.scan.SystemSettingsHelper

class SavePowerViewModel @Throws(Settings.SettingNotFoundException::class) constructor() : ViewModel() {

    /**
     * Three fixed presets come first, then the mode read from the system settings is appended, so
     * index 3 is the phone's current setting and the initial position.
     */
    private val powerSavingModes = arrayListOf(
        PowerSavingMode(50, ScreenTimeout.TIMEOUT_30S, true, false, R.string.power_saving_smart_mode),
        PowerSavingMode(
            80,
            ScreenTimeout.TIMEOUT_120S,
            true,
            true,
            R.string.power_saving_high_perf_mode
        ),
        PowerSavingMode(25, ScreenTimeout.TIMEOUT_30S, false, false, R.string.power_saving_sleep_mode)
    ).apply { add(SystemSettingsHelper.currentPowerSavingMode) }

    private val _currentPosition = MutableLiveData(powerSavingModes.lastIndex)
    val currentPosition: LiveData<Int>
        get() = _currentPosition

    private val _settingsIntent = MutableLiveData<Intent>()
    val settingsIntent: LiveData<Intent>
        get() = _settingsIntent

    private val _openModeDialog = MutableLiveData<PowerSavingMode>()
    val openModeDialog: LiveData<PowerSavingMode>
        get() = _openModeDialog

    fun onModeButtonClicked(position: Int) {
        if (_currentPosition.value == position) return

        if (!SystemSettingsHelper.canSystemSettingsBeWritten) {
            // Each event is set and then cleared at once, so active observers receive the value a
            // single time and must ignore the null that follows. The dialog request is still sent
            // after the permission intent.
            _settingsIntent.value = SystemSettingsHelper.settingsPermissionIntent
            _settingsIntent.value = null
        }

        _openModeDialog.value = powerSavingModes[position]
        _openModeDialog.value = null
    }

    fun onModeApplied(mode: PowerSavingMode) {
        // indexOf matches the mode by equality and gives -1 when it is not in the list.
        _currentPosition.value = powerSavingModes.indexOf(mode)
        SystemSettingsHelper.currentPowerSavingMode = mode
    }

    fun onModeCancelled() {
        refreshCurrentPosition()
    }

    /**
     * Setting null and then the old value makes observers receive the unchanged position again, so
     * the view can return to it.
     */
    private fun refreshCurrentPosition() {
        val temp = _currentPosition.value
        _currentPosition.value = null
        _currentPosition.value = temp
    }
}
