/*
 * Replays a shake animation on a view from a background thread. After the start delay, it posts
 * the animation to the UI thread once per interval until the activity is finishing. Set the
 * parameters before runAnimation, because the thread reads them while it runs.
 */
package com.lorvono.boostercleaner.utils.animation

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.lorvono.boostercleaner.R

class ShakeAnimation(private val activity: Activity, private val view: View) {

    private val animation = AnimationUtils.loadAnimation(view.context, R.anim.shake)
    private var startAfterMillis: Long = 0L
    private var intervalMillis: Long = 0L
    private var animationThread: Thread ?= null
    /**
     * When true, each tick still sleeps but skips the animation.
     */
    var isPaused = false

    fun setAnimationParams(startAfterMillis: Long, intervalMillis: Long): ShakeAnimation {
        this.startAfterMillis = startAfterMillis
        this.intervalMillis = intervalMillis
        return this
    }

    fun runAnimation() : ShakeAnimation {
        view.clearAnimation()
        animationThread = Thread {
            // Interrupting the thread during a sleep ends the loop quietly through the catch
            // below.
            try {
                Thread.sleep(startAfterMillis)
                while (!activity.isFinishing) {
                    if (!isPaused) {
                        activity.runOnUiThread {
                            view.startAnimation(animation)
                        }
                    }
                    Thread.sleep(intervalMillis)
                }
            } catch (e: InterruptedException) {}
        }
        animationThread!!.start()
        return this
    }
}
