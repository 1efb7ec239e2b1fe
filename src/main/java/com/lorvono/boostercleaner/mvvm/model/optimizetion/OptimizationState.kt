/*
 * States a feature moves through: OPTIMIZING after start, OPTIMIZED when finished, UNOPTIMIZED
 * otherwise.
 */
package com.lorvono.boostercleaner.mvvm.model.optimizetion

enum class OptimizationState {

    UNOPTIMIZED,
    OPTIMIZING,
    OPTIMIZED
}
