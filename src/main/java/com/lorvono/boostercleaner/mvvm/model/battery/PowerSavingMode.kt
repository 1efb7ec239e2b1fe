/*
 * Holds a set of power-saving settings plus a name string resource; toOnOff maps a flag to the on
 * or off string resource for display.
 */
package com.lorvono.boostercleaner.mvvm.model.battery

import com.lorvono.boostercleaner.R

data class PowerSavingMode(
    val brightness: Int,
    val screenTimeout: ScreenTimeout,
    val isVibrationOn: Boolean,
    val areSoundEffectsOn: Boolean,
    val modeNameId: Int = R.string.power_saving_current_mode
) {

    companion object {

        fun Boolean.toOnOff(): Int =
            if (this) R.string.power_saving_on else R.string.power_saving_off
    }
}
