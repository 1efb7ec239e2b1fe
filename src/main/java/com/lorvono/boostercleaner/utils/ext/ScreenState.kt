package com.lorvono.boostercleaner.utils.ext

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

object ScreenState {

    /**
     * True when no keyguard (lock screen) is shown.
     */
    fun isUnlocked(context: Context): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return !keyguardManager.isKeyguardLocked
    }

    /**
     * True when the screen is on and not locked, so the user can see what is shown.
     */
    fun isVisibleAndUnlocked(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isInteractive && isUnlocked(context)
    }
}
