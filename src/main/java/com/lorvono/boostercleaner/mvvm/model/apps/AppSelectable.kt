/*
 * Wraps an App with a mutable selection flag that starts false.
 */
package com.lorvono.boostercleaner.mvvm.model.apps

data class AppSelectable(
    val app: App,
    var isSelected: Boolean = false
)
