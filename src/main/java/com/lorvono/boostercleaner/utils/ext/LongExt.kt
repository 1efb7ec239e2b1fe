/*
 * Truncating integer divisions, e.g. 125000 ms → 125 s → 2 min.
 */
package com.lorvono.boostercleaner.utils.ext

fun Long.millisToSeconds() = this / 1000

fun Long.secondToMinutes() = this / 60

fun Long.minutesToHours() = this / 60
