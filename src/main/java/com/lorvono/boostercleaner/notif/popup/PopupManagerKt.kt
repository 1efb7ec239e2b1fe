@file:JvmName("PopupManagerKt")

package com.lorvono.boostercleaner.notif.popup

import android.util.Log

/**
 * All popup logs go to tag "tag_popup" at info level.
 */
fun logPopup(log: String) = Log.i("tag_popup", log)
