/*
 * Shows a scanning label on a button with one to three trailing dots, cycling 3 times at 500 ms
 * per step, about 4.5 seconds in all.
 */
package com.lorvono.boostercleaner.utils.animation

import androidx.appcompat.widget.AppCompatButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ButtonAnimation {

    private const val SCANNING_TIMES = 3
    fun AppCompatButton.addAnimatedScanningText(
        scanningText: String
    ): Job {
        setText(scanningText)
        // Runs on the main thread in GlobalScope, so the caller must cancel the returned Job to
        // stop it early; afterwards the text stays with three dots.
        return GlobalScope.launch(Dispatchers.Main) {
            val delay = 500L
            repeat(SCANNING_TIMES) {
                setText("$scanningText.")
                delay(delay)
                setText("$scanningText..")
                delay(delay)
                setText("$scanningText...")
                delay(delay)
            }
        }
    }
}
