/*
 * Exposes one optimization's shared state to a feature screen as derived LiveData for controls and
 * progress-circle colors. startOptimization marks it OPTIMIZING; when the progress circle's
 * animation ends, the listener marks it OPTIMIZED, which persists the time and schedules the
 * alarm, and then signals navigation to the result screen.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState.OPTIMIZED
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState.OPTIMIZING
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState.UNOPTIMIZED
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.ext.loadAds
import com.lorvono.boostercleaner.utils.managers.CircularProgressBarManager

class BaseFragmentViewModel(val optimization: Optimization) : ViewModel() {

    val needToNavigateToResult = MutableLiveData(false)

    private val context = CleanerApp.instance

    val circleAnimationListener = object : CircularProgressBarManager.AnimationListener {
        override fun onAnimationEnd() {
            optimization.updateState(OPTIMIZED)
            refreshNavigationLiveData()
        }
    }

    /**
     * True in every state except OPTIMIZING.
     */
    val isBlockingControl = optimization.state.map { it != OPTIMIZING }
    val backgroundProgressbarColor = optimization.state.map {
        if (it == OPTIMIZED) ContextCompat.getColor(
            context,
            R.color.optimize_circle_bg
        )
        else ContextCompat.getColor(context, R.color.circle_bg)
    }
    val borderProgressbarColor = optimization.state.map {
        if (it == OPTIMIZED) ContextCompat.getColor(
            context,
            R.color.circle_border_opt
        )
        else ContextCompat.getColor(context, R.color.circle_border)
    }

    val isPausedButtonAnimation = optimization.state.map { it != UNOPTIMIZED }


    /**
     * Sends true and then immediately false: observers active at that moment receive true once,
     * and an observer that attaches later sees only false, so navigation is not repeated.
     */
    private fun refreshNavigationLiveData() = needToNavigateToResult.apply {
        value = true
        value = false
    }

    /**
     * Call this on the main thread, since start sets the LiveData value directly.
     */
    fun startOptimization() {
        optimization.start()
        loadAds()
        MyEvents.OptimizeStart.log(optimization)
    }

}
