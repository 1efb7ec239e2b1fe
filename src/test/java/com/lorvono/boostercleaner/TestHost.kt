package com.lorvono.boostercleaner

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * What a phone gives the app and Robolectric leaves out: a mounted external storage volume, which
 * Environment.isExternalStorageManager reads.
 */
fun prepareHost() {
    ShadowEnvironment.addExternalDir("storage")
}

/** Runs the main looper, with its clock moved on by the given time. */
fun runMainLooper(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
