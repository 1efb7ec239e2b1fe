/*
 * Builds the popup from the Optimization held by a PopupType.PopupOptimization. The icon and
 * description come from that Optimization.
 */
package com.lorvono.boostercleaner.notif.popup.views

import android.content.Context
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.notif.popup.PopupType

class PopupViewDetailsOptimization(context: Context, popupType: PopupType): PopupViewDetailsDefault(context, popupType) {

    override fun buttonTextResource() = run {
        // Junk gets the clean label, and every other optimization keeps optimize.
        if ((popupType as PopupType.PopupOptimization).optimization == Optimization.Junk)
            R.string.clean else R.string.optimize
    }
    override fun iconResource() = (popupType as PopupType.PopupOptimization).optimization.icon
    /**
     * notificationDescription is passed to getString, so it is a string resource id.
     */
    override fun descriptionText() = context.getString((popupType as PopupType.PopupOptimization).optimization.notificationDescription)
}
