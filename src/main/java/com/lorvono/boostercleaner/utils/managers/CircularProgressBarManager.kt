package com.lorvono.boostercleaner.utils.managers

import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.constans.Time
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Drives two progress bars together. Both spin while optimizing and stop on the unoptimized or
 * optimized state.
 */
class CircularProgressBarManager(
    private val progressBar: CircularProgressBar,
    private val secondProgressBar: CircularProgressBar,
    private val animationListener: AnimationListener
) {

    /**
     * Set true by showCircleAnimation and false by stopCircleAnimation.
     */
    private var isRunning = false
    var infinite = false
    private var endJob: Job? = null

    init {
        progressBar.progressDirection = CircularProgressBar.ProgressDirection.TO_RIGHT
    }

    /**
     * In OPTIMIZING with infinite false, a main-thread coroutine ends the animation after
     * OPTIMIZATION_TIME (5 s) and then calls onAnimationEnd. UNOPTIMIZED cancels it, and so does
     * the end of the bars' screen, whose next view gets OPTIMIZING again and starts anew.
     */
    fun showState(state: OptimizationState) {
        when (state) {
            OptimizationState.UNOPTIMIZED, OptimizationState.OPTIMIZED -> {
                // An optimization undone before the timer ends is not finished by it.
                if (state == OptimizationState.UNOPTIMIZED) endJob?.cancel()
                // Stopping only when running leaves bars that are already idle untouched.
                if (isRunning) {
                    stopCircleAnimation()
                }
            }
            OptimizationState.OPTIMIZING -> {
                showCircleAnimation()
                if (!infinite)
                    endJob = progressBar.findViewTreeLifecycleOwner()!!.lifecycleScope.launch {
                        delay(Time.OPTIMIZATION_TIME)
                        endOptimization()
                    }
            }
        }
    }



    /**
     * Stops both bars before notifying the listener, so the listener sees them idle.
     */
    private fun endOptimization() {
        stopCircleAnimation()
        animationListener.onAnimationEnd()
    }

    private fun showCircleAnimation() {
        isRunning = true
        progressBar.apply {
            clearAnimation()
            indeterminateMode = true
        }
        secondProgressBar.apply {
            clearAnimation()
            indeterminateMode = true
        }
    }

    private fun stopCircleAnimation() {
        isRunning = false
        progressBar.apply {
            clearAnimation()
            indeterminateMode = false
        }
        secondProgressBar.apply {
            clearAnimation()
            indeterminateMode = false
        }
    }

    interface AnimationListener {
        fun onAnimationEnd()
    }
}
