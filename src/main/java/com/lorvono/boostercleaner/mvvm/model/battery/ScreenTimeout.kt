/*
 * Supported screen timeouts in seconds, with conversion to and from milliseconds and a 30-second
 * fallback.
 */
package com.lorvono.boostercleaner.mvvm.model.battery

enum class ScreenTimeout(val seconds: Int) {

    TIMEOUT_15S(15),
    TIMEOUT_30S(30),
    TIMEOUT_60S(60),
    TIMEOUT_120S(120),
    TIMEOUT_600S(600),
    TIMEOUT_1800S(1800);

    companion object {

        /**
         * Integer division drops the remainder, so 30500 ms gives TIMEOUT_30S, while 45000 ms
         * matches nothing and gives DEFAULT_TIMEOUT.
         */
        fun find(millis: Int): ScreenTimeout {

            values().forEach { screenTimeout: ScreenTimeout ->
                if (screenTimeout.seconds == millis / 1000) {
                    return screenTimeout
                }
            }

            return DEFAULT_TIMEOUT
        }

        val DEFAULT_TIMEOUT: ScreenTimeout
            get() = TIMEOUT_30S
    }

    fun toMillis(): Int = seconds * 1000
}
