/*
 * Fills a charging popup with a charging-station icon, red tints, a charging description and the
 * percentage. It keeps the default optimize button.
 */
package com.lorvono.boostercleaner.notif.popup.views

import android.content.Context
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.notif.popup.PopupType

class PopupViewDetailsChargingImprover(context: Context, popupType: PopupType) : PopupViewDetailsDefault(context, popupType) {

    override fun descriptionText() = context.getString(R.string.desc_charging)
    /**
     * This needs a PopupType.ChargingImprover; a percent of 80 renders as "80%".
     */
    override fun compoundText() = "${(popupType as PopupType.ChargingImprover).percent}%"
    override fun compoundTextTintColorResource() = R.color.red
    override fun iconResource() = R.drawable.ic_baseline_charging_station_24
    override fun iconTintColorResource() = R.color.red
}
