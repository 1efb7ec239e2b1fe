/*
 * Derives RAM usage, total RAM, running-process count and a status colour from the shared Booster
 * optimization state. Each value is a map over that state, so every state change recomputes all of
 * them, and the percentage reuses the used-RAM value rather than reading memory again.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.system.GetMemorySize
import com.lorvono.boostercleaner.utils.system.scan.InstalledAppsHelper
import kotlin.math.roundToInt

class PhoneViewModel : ViewModel() {

    private val context = CleanerApp.instance

    val state = Optimization.Booster.state

    /**
     * Passes whether the state is OPTIMIZED, read from state.value at the moment the mapping runs.
     */
    private val _usedRamMemory: LiveData<Long> = Transformations.map(state) {
        GetMemorySize.getUsedMemory(
            context, state.value == OptimizationState.OPTIMIZED
        )
    }
    private val _totalRam: LiveData<String> = Transformations.map(state) {
        GetMemorySize.totalRam()
    }

    val usedRam: LiveData<Long> = _usedRamMemory
    val totalRam: LiveData<String> = _totalRam

    private val _numberOfProcesses: LiveData<String> = Transformations.map(state) {
        InstalledAppsHelper.getRunningAppsCount().toString()
    }

    private val _ramPercent: LiveData<Int> = Transformations.map(state) {
        // Throws if the used-RAM mapping holds no value yet for this state.
        updateRamPercent(_usedRamMemory.value!!)
    }

    val processesNumber: LiveData<String> = _numberOfProcesses
    val ramPercent: LiveData<Int> = _ramPercent

    val textColor: LiveData<Int> = Transformations.map(state) {
        if (it == OptimizationState.OPTIMIZED) {
            ContextCompat.getColor(context, R.color.blue)
        } else {
            ContextCompat.getColor(context, R.color.red)
        }
    }


    /**
     * Divides used memory by totalRamMB and scales it to a percent, so 3000 of 6000 gives 50. Zero
     * over zero is NaN, roundToInt throws, and the catch returns 58.
     */
    private fun updateRamPercent(memoryUsed: Long): Int {
        return try {
            (memoryUsed.toFloat() / GetMemorySize.totalRamMB() * 100).roundToInt()
        } catch (e: Exception) {
            58
        }
    }
}
