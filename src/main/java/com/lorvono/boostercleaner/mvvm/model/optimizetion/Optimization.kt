/*
 * Models four optimization features as enum constants, each with display and navigation resource
 * ids and its own observable state, which starts UNOPTIMIZED and is shared by every observer in
 * the process. start sets OPTIMIZING; updateState(OPTIMIZED) stores the current time in the
 * preference manager and schedules an alarm to UnoptimizedReceiver one hour later. setDefaultState
 * derives the state from that stored time, and the companion helpers filter the constants in
 * declaration order.
 */
package com.lorvono.boostercleaner.mvvm.model.optimizetion

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils.HOUR_IN_MILLIS

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState.OPTIMIZED
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState.OPTIMIZING
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState.UNOPTIMIZED
import com.lorvono.boostercleaner.utils.keys.Keys
import com.lorvono.boostercleaner.utils.receivers.UnoptimizedReceiver

enum class Optimization(
    val title: Int,
    val icon: Int,
    val fragmentLayoutId: Int,
    val titleShort: Int,
    val navigationId: Int,
    val position: Int,
    val notificationDescription: Int
) {

    Booster(
        R.string.phone_booster,
        R.drawable.ic_phone,
        R.layout.fragment_booster,
        R.string.booster,
        R.id.navigation_phone,
        0,
        R.string.desc_1_booster
    ),
    Battery(
        R.string.battery_saver,
        R.drawable.ic_battery,
        R.layout.fragment_battery,
        R.string.battery,
        R.id.navigation_battery,
        1,
        R.string.desc_2_battery
    ),
    Cpu(
        R.string.cpu_optimizer,
        R.drawable.ic_optimizer,
        R.layout.fragment_optimizer,
        R.string.cpu,
        R.id.navigation_cpu,
        2,
        R.string.desc_3_cpu
    ),

    Junk(
        R.string.junk_cleaner,
        R.drawable.ic_junk,
        R.layout.junk_fragment,
        R.string.junk_cleaner,
        R.id.navigation_junk,
        3,
        R.string.desc_4_junk
    );

    /**
     * LiveData.setValue must run on the main thread, so start, updateState and setDefaultState
     * must be called there.
     */
    private val optimizationState = MutableLiveData(UNOPTIMIZED)

    val state: LiveData<OptimizationState> get() = optimizationState
    /**
     * An OPTIMIZING feature is neither optimized nor unoptimized.
     */
    val optimized get() = state.value == OPTIMIZED
    val optimizing get() = state.value == OPTIMIZING
    val unoptimized get() = state.value == UNOPTIMIZED

    fun start() {
        optimizationState.value = OPTIMIZING
    }

    /**
     * Only OPTIMIZED persists anything: it stamps now as the stored time and re-arms the alarm,
     * while other states change just the in-memory value.
     */
    fun updateState(newState: OptimizationState) {
        optimizationState.value = newState
        if (newState == OPTIMIZED) {
            setLastOptimizedTime(this)
            setUnoptimizedTimerDelay(this)
        }
    }

    /**
     * The check reads the given optimization's stored time; if it is under an hour old this
     * constant becomes OPTIMIZED and its alarm is re-armed, otherwise updateState(UNOPTIMIZED)
     * leaves the stored time and alarms alone.
     */
    fun setDefaultState(optimization: Optimization) {
        // The stored time is kept as it is, so the alarm falls an hour after the optimization.
        if (getOptimizationLeftTime(optimization) > 0) {
            optimizationState.value = OPTIMIZED
            setUnoptimizedTimerDelay(this)
        } else updateState(UNOPTIMIZED)
    }

    /**
     * Returns an absolute deadline, the stored time plus one hour, or 0 once that deadline has
     * passed. Example: stored 10:00 and now 10:20 give a difference of 40 minutes and a result of
     * 11:00 in epoch millis; at 11:05 the result is 0, as it is for a stored time of 0.
     */
    private fun getOptimizationLeftTime(optimization: Optimization): Long {
        val differenceTimeInMillis = when (optimization) {
            Booster -> {
                CleanerApp.instance.prefManager.phoneLastOptimizedTime +
                    HOUR_IN_MILLIS - System.currentTimeMillis()
            }
            Battery -> {
                CleanerApp.instance.prefManager.batteryLastOptimizedTime +
                    HOUR_IN_MILLIS - System.currentTimeMillis()

            }
            Cpu -> {
                CleanerApp.instance.prefManager.optimizerLastOptimizedTime +
                    HOUR_IN_MILLIS - System.currentTimeMillis()

            }
            Junk -> {
                CleanerApp.instance.prefManager.junkLastOptimizedTime +
                    HOUR_IN_MILLIS - System.currentTimeMillis()

            }
        }

        return if (differenceTimeInMillis > 0) System.currentTimeMillis() +
            differenceTimeInMillis else 0
    }

    private fun setLastOptimizedTime(optimization: Optimization) {
        when (optimization) {
            Booster -> {
                CleanerApp.instance.prefManager.phoneLastOptimizedTime =
                    System.currentTimeMillis()
            }
            Battery -> {
                CleanerApp.instance.prefManager.batteryLastOptimizedTime =
                    System.currentTimeMillis()
            }
            Cpu -> {
                CleanerApp.instance.prefManager.optimizerLastOptimizedTime =
                    System.currentTimeMillis()
            }
            Junk -> {
                CleanerApp.instance.prefManager.junkLastOptimizedTime =
                    System.currentTimeMillis()
            }
        }
    }

    private fun setUnoptimizedTimerDelay(optimization: Optimization) {
        val context = CleanerApp.instance
        // delay is an epoch trigger time for the RTC alarm, not a duration; a 0 deadline is
        // replaced by stamping now, which gives one hour from now.
        var delay = getOptimizationLeftTime(optimization)
        if(delay == 0L) {
            setLastOptimizedTime(optimization)
            delay = getOptimizationLeftTime(optimization)
        }

        if (delay < 0) {
            optimizationState.value = OPTIMIZED
        }

        val intent = Intent(context, UnoptimizedReceiver::class.java).putExtra(
            Keys.OPTIMIZATION_NAME, name
        )

        // Using the ordinal as the request code gives each constant its own PendingIntent, so
        // scheduling again replaces that constant's earlier alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(
            context, ordinal, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC does not wake the device, so an alarm that falls due during sleep fires at the next
        // wake-up.
        alarmManager.setExact(AlarmManager.RTC, delay, pendingIntent)
    }

    companion object {
        /**
         * Both getters clear and refill these shared lists and return them, so a result obtained
         * earlier changes on the next call.
         */
        private val listOfUnoptimizedOptimizations = ArrayList<Optimization>()
        private val allOptimizationsList = ArrayList<Optimization>()

        /**
         * OPTIMIZING features count as not optimized and are included.
         */
        fun getListOfUnoptimizedOptimizations(): ArrayList<Optimization> {
            listOfUnoptimizedOptimizations.clear()
            for (optimization in values()) {
                if (!optimization.optimized) {
                    listOfUnoptimizedOptimizations.add(optimization)
                }
            }
            return listOfUnoptimizedOptimizations
        }


        fun getAllOptimizationsList(): ArrayList<Optimization> {
            allOptimizationsList.clear()
            for (optimization in values()) {
                allOptimizationsList.add(optimization)
            }
            return allOptimizationsList
        }

        /**
         * Returns null when all four constants are OPTIMIZED.
         */
        fun getFirstUnoptimized(): Optimization? {
            for (optimization in values()) {
                if (!optimization.optimized) {
                    return optimization
                }
            }
            return null
        }
    }
}
