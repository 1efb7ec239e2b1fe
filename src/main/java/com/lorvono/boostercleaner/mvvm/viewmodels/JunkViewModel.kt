/*
 * Exposes the junk-cleaning screen's display values, derived from the shared Optimization.Junk
 * state, together with external storage figures. The main text, text colour, permission need and a
 * percentage are all mapped from the state, so they recompute on each state change while observed.
 * The storage sizes change only when refreshSizes is called.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.system.GetMemorySize
import com.lorvono.boostercleaner.utils.system.Permissions

class JunkViewModel : ViewModel() {

    val state: LiveData<OptimizationState> = Optimization.Junk.state
    private val context = CleanerApp.instance

    /**
     * Only UNOPTIMIZED and OPTIMIZING get their own text; every other state, OPTIMIZED included,
     * shows the scanned string.
     */
    private val _mainText = Transformations.map(state) {
        when (it) {
            OptimizationState.UNOPTIMIZED -> context.getString(R.string.scan_required)
            OptimizationState.OPTIMIZING -> context.getString(R.string.scanning)
            else -> context.getString(R.string.scanned)
        }
    }
    val mainText: LiveData<String>
        get() = _mainText


    private val _isPermissionRequired = Transformations.map(state) {
        // The permission check runs only when the state emits, so a permission granted later is
        // not reflected until the state changes again.
        it == OptimizationState.UNOPTIMIZED && !Permissions.checkPermission(context)
    }
    val isPermissionRequired: LiveData<Boolean>
        get() = _isPermissionRequired

    private val _usedSizeOfStorage = MutableLiveData<String>()
    val usedSizeOfStorage: LiveData<String>
        get() = _usedSizeOfStorage

    private val _totalSizeOfStorage = MutableLiveData<String>()
    val totalSizeOfStorage: LiveData<String>
        get() = _totalSizeOfStorage

    private val _storageUsagePercent =  MutableLiveData<Int>()
    val storageUsagePercent : LiveData<Int>
        get() = _storageUsagePercent

    private val textColor = Transformations.map(state) {
        return@map if (it == OptimizationState.OPTIMIZED) {
            ContextCompat.getColor(context, R.color.blue)
        } else {
            ContextCompat.getColor(context, R.color.red)
        }
    }

    fun refreshSizes() {
        // Used and total are two strings, with the slash ending the first, so "12 Gb /" followed
        // by " 32 Gb" reads as 12 Gb / 32 Gb.
        _usedSizeOfStorage.value = "${GetMemorySize.usedExternal()} Gb /"
        _totalSizeOfStorage.value = " ${GetMemorySize.totalExternal()} Gb"
        _storageUsagePercent.value = GetMemorySize.externalUsagePercent()
    }

    fun getTextColor(): LiveData<Int> {
        return textColor
    }

    private val randomPercent = Transformations.map(state) {
        // A new number is drawn on each state emission, from 1 to 15 when OPTIMIZED and from 50 to
        // 100 otherwise, both ends included.
        return@map if (it == OptimizationState.OPTIMIZED) (1..15).random()
        else (50..100).random()
    }

    fun getRandomPercent(): LiveData<Int> {
        return randomPercent
    }
}
