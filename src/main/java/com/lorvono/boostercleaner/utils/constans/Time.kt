/*
 * Millisecond durations used for optimization timing.
 */
package com.lorvono.boostercleaner.utils.constans

object Time {
    const val OPTIMIZATION_TIME = 5000L
    /**
     * 60000 × 60 = 3600000 ms, one hour.
     */
    const val BECOME_UNOPTIMIZED_AFTER = 60000L*60
}
