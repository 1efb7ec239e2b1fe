/*
 * Fills a battery popup with the battery icon from Optimization, a battery description and the red
 * percentage. It keeps the default optimize button.
 */
package com.lorvono.boostercleaner.notif.popup.views

import android.content.Context
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.notif.popup.PopupType

class PopupViewDetailsBattery(context: Context, popupType: PopupType): PopupViewDetailsDefault(context, popupType) {

    override fun iconResource() = Optimization.Battery.icon
    override fun descriptionText() = context.getString(R.string.desc_2_battery)
    /**
     * This needs a PopupType.Battery, and any other subtype throws ClassCastException; a percent
     * of 15 renders as "15%".
     */
    override fun compoundText() = "${(popupType as PopupType.Battery).percent}%"
    override fun compoundTextTintColorResource() = R.color.red
    override fun iconTintColorResource() = R.color.red
}
