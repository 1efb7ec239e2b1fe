/*
 * Keeps an optimize button's background and label in step with an OptimizationState.
 * changeOptimizationState chooses the unoptimized ripple only for UNOPTIMIZED and the other ripple
 * for both remaining states, then sets the label. OPTIMIZING hands the label to ButtonAnimation,
 * and the Job it returns is kept so that a later UNOPTIMIZED or OPTIMIZED call can cancel the
 * running text animation.
 */
package com.lorvono.boostercleaner.utils.managers

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.animation.ButtonAnimation

import kotlinx.coroutines.Job

class OptimizationButtonManager(private val optimizeButton: AppCompatButton) {

    private val context = CleanerApp.instance
    /**
     * Public and read at each state change, so a caller's replacement label takes effect on the
     * next call.
     */
    var unoptimizedText = context.getString(R.string.optimize)
    var optimizingText = context.getString(R.string.optimizing)
    var optimizedText = context.getString(R.string.optimized)
    /**
     * Null until the first OPTIMIZING state, so the cancel calls below do nothing before then.
     */
    private var textScanningJob : Job?= null

    fun changeOptimizationState(optimizationState: OptimizationState) {
        optimizeButton.background = AppCompatResources.getDrawable(
            CleanerApp.instance,
            when (optimizationState) {
                OptimizationState.UNOPTIMIZED -> R.drawable.ripple_unoptimized_button
                else -> R.drawable.ripple_optimize_button
            }
        )

        when (optimizationState) {
            OptimizationState.UNOPTIMIZED -> showOptimizeText()
            OptimizationState.OPTIMIZING -> showScanningText()
            OptimizationState.OPTIMIZED -> showOptimizedText()
        }
    }

    private fun showOptimizeText() {
        optimizeButton.text = unoptimizedText
        textScanningJob?.cancel()
    }

    private fun showScanningText() {
        textScanningJob = with(ButtonAnimation) { optimizeButton.addAnimatedScanningText(optimizingText) }
    }

    private fun showOptimizedText() {
        optimizeButton.text = optimizedText
        textScanningJob?.cancel()
    }
}
