/*
 * Listens for the sticky battery-changed broadcast and turns each one into a detail record and a
 * charge percentage for a listener. The receiver reads temperature, voltage and health from the
 * intent, and capacity from the BatteryManager service. It then calls the listener with the
 * details first and the level second. The listener must be assigned before registerReceiver, and
 * unregisterReceiver must come after it, since both fields are lateinit.
 */
package com.lorvono.boostercleaner.utils.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.battery.BatteryDetailInfo

class BatteryValueReceiver {
    private lateinit var receiver: BroadcastReceiver
    lateinit var batteryValueListener: BatteryValueChangedListener

    companion object {
        /**
         * In tenths of a degree Celsius, the unit of EXTRA_TEMPERATURE; divided by 10 it gives 30
         * degrees.
         */
        private const val DEFAULT_TEMPERATURE = 300

        /**
         * In millivolts, the unit of EXTRA_VOLTAGE; divided by 1000 it gives 5.0 volts.
         */
        private const val DEFAULT_VOLTAGE = 5000

        private val DEFAULT_TYPE_ID = R.string.battery_type_other

        private const val VOLTAGE_DIVIDER = 1000F

        private const val TEMPERATURE_DIVIDER = 10

        private const val DEFAULT_CAPACITY = 3000L

        private const val CAPACITY_MULTIPLIER = 100F

        private const val CAPACITY_TO_MAH = 1000
    }

    /**
     * Because the broadcast is sticky, the system delivers the current battery state right after
     * registration, so the listener is called almost at once.
     */
    fun registerReceiver(context: Context) {
        receiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Integer division truncates, so a reading of 305 tenths becomes 30 degrees.
                val temperature = intent.getIntExtra(
                    BatteryManager.EXTRA_TEMPERATURE,
                    DEFAULT_TEMPERATURE
                ) / TEMPERATURE_DIVIDER

                // Dividing by a Float keeps the fraction, so 4123 mV becomes 4.123 volts.
                val voltage = intent.getIntExtra(
                    BatteryManager.EXTRA_VOLTAGE,
                    DEFAULT_VOLTAGE
                ) / VOLTAGE_DIVIDER

                val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

                val remainderCapacity = manager.getLongProperty(
                    BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER
                )
                // Example: a charge counter of 1,500,000 µAh at 50 percent gives 1,500,000 / 50 =
                // 30,000, times 100 divided by 1000 = 3000 mAh. A percentage of 0 yields 0 instead
                // of dividing by zero.
                val fullCapacity = manager.getLongProperty(
                    BatteryManager.BATTERY_PROPERTY_CAPACITY
                )

                // Charge counter (µAh) per remaining percent, scaled up to the full capacity in mAh
                val capacity = if (fullCapacity == 0L) 0L
                else (remainderCapacity / fullCapacity * CAPACITY_MULTIPLIER / CAPACITY_TO_MAH).toLong()

                // A missing health extra reads as unknown, which falls to the generic text like
                // any status not listed.
                val batteryStateId = when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
                    BatteryManager.BATTERY_HEALTH_COLD -> R.string.battery_state_cold
                    BatteryManager.BATTERY_HEALTH_DEAD -> R.string.battery_state_dead
                    BatteryManager.BATTERY_HEALTH_GOOD -> R.string.battery_state_good
                    BatteryManager.BATTERY_HEALTH_OVERHEAT -> R.string.battery_state_overheat
                    BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> R.string.battery_state_over_voltage
                    else -> R.string.battery_state_other
                }
                val batteryState = context.getString(batteryStateId)

                // Without a technology extra, the default type text is used.
                val batteryType = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                    ?: context.getString(DEFAULT_TYPE_ID)

                // For each broadcast the listener receives the details before the level.
                with(batteryValueListener) {
                    onBatteryDetailInfoReceived(
                        BatteryDetailInfo(
                            temperature,
                            voltage,
                            capacity,
                            batteryState,
                            batteryType
                        )
                    )

                    // A broadcast without a level extra reports 0 percent.
                    onBatteryValueChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0))
                }
            }
        }

        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun unregisterReceiver(context: Context) {
        // Throws if registerReceiver has not run, since the lateinit receiver is unset; the
        // platform also rejects a receiver that is not currently registered.
        context.unregisterReceiver(receiver)
    }

    interface BatteryValueChangedListener {
        fun onBatteryValueChanged(percent: Int)
        fun onBatteryDetailInfoReceived(detailInfo: BatteryDetailInfo)
    }
}
