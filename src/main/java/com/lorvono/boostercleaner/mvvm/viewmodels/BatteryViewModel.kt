/*
 * Supplies the battery screen with the charge percentage, detail info and an estimated time left,
 * all fed by a BatteryValueReceiver, plus a text color that follows Battery's shared state.
 * registerReceiver must be called before startPercentBatteryReceiver and unregisterReceiver,
 * because the receiver is lateinit and is only created there.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.battery.BatteryDetailInfo
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.receivers.BatteryValueReceiver

class BatteryViewModel : ViewModel() {


    private val context = CleanerApp.instance
    val state = Optimization.Battery.state

    /**
     * Shows 55 until the receiver reports a real value.
     */
    private val _batteryPercent = MutableLiveData(55)

    val batteryPercent: LiveData<Int> = _batteryPercent

    private val _batteryDetailInfo = MutableLiveData<BatteryDetailInfo>()

    /**
     * Recomputed only when the percentage changes, and only while observed; detail info that
     * arrives later does not update the text until the next percentage change.
     */
    private val _batteryLeftTime: LiveData<String> = Transformations.map(_batteryPercent) {
        updateBatteryLeftTime(it)
    }

    val batteryLeftTime = _batteryLeftTime

    val textColor = state.map {
        if (it == OptimizationState.OPTIMIZED) ContextCompat.getColor(
            context,
            R.color.blue
        )
        else ContextCompat.getColor(context, R.color.red)
    }

    private lateinit var batteryPercentReceiver: BatteryValueReceiver



    fun getBatteryDetailInfo(): LiveData<BatteryDetailInfo> {
        return _batteryDetailInfo
    }

    /**
     * The listener callbacks write LiveData with setValue, so they must arrive on the main thread.
     */
    fun startPercentBatteryReceiver() {
        batteryPercentReceiver.batteryValueListener = object :
            BatteryValueReceiver.BatteryValueChangedListener {
            override fun onBatteryValueChanged(percent: Int) {
                _batteryPercent.value = percent
            }

            override fun onBatteryDetailInfoReceived(detailInfo: BatteryDetailInfo) {
                _batteryDetailInfo.value = detailInfo
            }
        }

    }


    /**
     * Minutes left are the capacity times the charge fraction times 0.3; for a capacity of 4000 at
     * 50 percent that is 600 minutes, shown as 10h 0m. A null or non-positive capacity yields the
     * fallback string.
     */
    private fun updateBatteryLeftTime(percent: Int): String {

        val capacity = _batteryDetailInfo.value?.capacity


        var stringLeftTime: String

        if (capacity != null && capacity > 0) {
            // Estimated minutes of usage left for the current charge level
            val batUsageTimeInMinute =
                (capacity * (percent.toFloat() / 100) * 0.3f).toInt()
            val batUsageTimeHour = batUsageTimeInMinute / 60
            val batUsageTimeMinute = batUsageTimeInMinute % 60

            stringLeftTime = "${batUsageTimeHour}h ${batUsageTimeMinute}m"
        } else {
            stringLeftTime = context.getString(R.string.battery_state_other)
        }

        return stringLeftTime
    }

    fun registerReceiver(context: Context) {
        // Each call creates a new receiver, so startPercentBatteryReceiver must run afterwards to
        // attach the listener to it.
        batteryPercentReceiver = BatteryValueReceiver()
        batteryPercentReceiver.registerReceiver(context)
    }

    fun unregisterReceiver(context: Context) {
        batteryPercentReceiver.unregisterReceiver(context)
    }
}
