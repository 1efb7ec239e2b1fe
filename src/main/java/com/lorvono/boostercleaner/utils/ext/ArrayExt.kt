/*
 * Shuffles the receiver array in place, then returns the first match, or null.
 */
package com.lorvono.boostercleaner.utils.ext

import kotlin.random.Random

fun <T> Array<T>.pickRandomlyOrNull(predicate: (T) -> Boolean): T? = apply { shuffle(Random) }.find(predicate)
