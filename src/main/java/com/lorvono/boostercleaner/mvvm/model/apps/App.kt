/*
 * Data holder for an app's title, package, install date text and optional icon.
 */
package com.lorvono.boostercleaner.mvvm.model.apps

import android.graphics.drawable.Drawable

data class App(
    val title: String,
    val packageName: String,
    var installDate: String,
    var image: Drawable?
)
