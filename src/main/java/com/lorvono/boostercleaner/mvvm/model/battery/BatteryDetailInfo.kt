/*
 * Immutable snapshot of battery temperature, voltage, capacity, health text and type text.
 */
package com.lorvono.boostercleaner.mvvm.model.battery

data class BatteryDetailInfo(
    val temperature: Int,
    val voltage: Float,
    val capacity: Long,
    val health: String,
    val type: String
)
