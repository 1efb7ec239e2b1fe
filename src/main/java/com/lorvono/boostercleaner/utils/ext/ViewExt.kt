package com.lorvono.boostercleaner.utils.ext

import android.view.View

/**
 * Disabling also dims the view to half opacity; enabling restores full opacity.
 */
fun View.setCustomEnabled(enabled: Boolean) {
    this.isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}
