/*
 * Base details that the other popup variants extend, giving them context and popupType. It
 * supplies a battery icon, empty texts, a red compound tint, a blue icon tint and an optimize
 * label.
 */
package com.lorvono.boostercleaner.notif.popup.views

import android.content.Context
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.notif.popup.PopupType

open class PopupViewDetailsDefault(val context: Context, val popupType: PopupType): IPopupViewDetails {

    override fun iconResource() = R.drawable.ic_battery
    override fun descriptionText() = ""
    override fun compoundText() = ""
    override fun compoundTextTintColorResource() = R.color.red
    override fun buttonTextResource() = R.string.optimize
    override fun iconTintColorResource() = R.color.blue
}
