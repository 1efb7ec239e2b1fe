/*
 * Marks one optimization as unoptimized whenever this broadcast arrives. The enum constant's name
 * is taken from the intent extra.
 */
package com.lorvono.boostercleaner.utils.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.utils.keys.Keys

class UnoptimizedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // A missing extra throws a NullPointerException, and a name matching no constant throws
        // IllegalArgumentException from valueOf.
        Optimization.valueOf(intent.getStringExtra(Keys.OPTIMIZATION_NAME)!!).updateState(OptimizationState.UNOPTIMIZED)
    }
}
