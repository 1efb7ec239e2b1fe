package com.lorvono.boostercleaner.utils.ext

/**
 * A missing key starts at 0, so the first call stores 1.
 */
fun <T> MutableMap<T, Int>.increaseValueByOne(key: T) {
    this[key] = getOrDefault(key, 0).plus(1)
}
