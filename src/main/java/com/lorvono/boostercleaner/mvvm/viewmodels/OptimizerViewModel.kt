/*
 * Drives the CPU-optimisation screen from the shared Optimization.Cpu state and from battery
 * broadcasts. The text colour, the visibility of the lower block and the running-app count are
 * mapped from the state. The centre text carries battery temperature text supplied by the
 * receiver's listener. The receiver is a lateinit field set only in registerBatteryReceiver, so
 * that method must run before unregisterBatteryReceiver.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.battery.BatteryDetailInfo
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.receivers.BatteryValueReceiver
import com.lorvono.boostercleaner.utils.system.scan.InstalledAppsHelper

class OptimizerViewModel : ViewModel()  {

    val state = Optimization.Cpu.state
    private val context = CleanerApp.instance

    private lateinit var batteryValueReceiver: BatteryValueReceiver

    /**
     * Exposed as centerText and filled with battery temperature text; it stays an empty string
     * until the first detail broadcast arrives.
     */
    private val _cpuTemperature = MutableLiveData("")
    val centerText: LiveData<String>
        get() = _cpuTemperature

    private val textColor = Transformations.map(state) {
        return@map if (it == OptimizationState.OPTIMIZED) {
            ContextCompat.getColor(context, R.color.blue)
        } else {
            ContextCompat.getColor(context, R.color.red)
        }
    }

    fun getTextColor(): LiveData<Int> {
        return textColor
    }

    private val _mayBeLowerVisibility = Transformations.map(state) {
        return@map if (it == OptimizationState.OPTIMIZED) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    val mayBeLowerVisibility: LiveData<Int>
        get() = _mayBeLowerVisibility

    private val _numberOfProcesses = Transformations.map(state) {
        // The running-app count is read again only when the state emits, not on any timer.
        return@map InstalledAppsHelper.getRunningAppsCount().toString()
    }

    val numberOfProcesses:LiveData<String>
        get() = _numberOfProcesses

    /**
     * Each call creates and registers a new receiver and overwrites the field, so
     * unregisterBatteryReceiver reaches only the most recent one.
     */
    fun registerBatteryReceiver() {
        batteryValueReceiver = BatteryValueReceiver()
        batteryValueReceiver.registerReceiver(context)
        batteryValueReceiver.batteryValueListener = object : BatteryValueReceiver.BatteryValueChangedListener {
            override fun onBatteryDetailInfoReceived(detailInfo: BatteryDetailInfo) {
                val temperature = detailInfo.temperature
                // A temperature of zero or below shows the generic battery-state text instead of
                // the formatted temperature.
                _cpuTemperature.value = if (temperature > 0) {
                    context.getString(R.string.battery_temperature_placeholder, temperature)
                } else {
                    context.getString(R.string.battery_state_other)
                }
            }

            // Charge-percentage changes are ignored; only detail info updates the centre text.
            override fun onBatteryValueChanged(percent: Int) {}
        }
    }

    fun unregisterBatteryReceiver() {
        batteryValueReceiver.unregisterReceiver(context)
    }
}
