/*
 * Fills a popup about an app being removed or added, with the junk icon and a clean button.
 */
package com.lorvono.boostercleaner.notif.popup.views

import android.content.Context
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.notif.popup.PopupType

class PopupViewDetailsDelete(context: Context, popupType: PopupType) : PopupViewDetailsDefault(context, popupType) {


    /**
     * Chooses app_deleted or app_installed from the delete flag and formats appName into it; this
     * needs a PopupType.AppDeleteOrInstall.
     */
    override fun descriptionText() = (popupType as PopupType.AppDeleteOrInstall).run {
        context.getString(if (delete) R.string.app_deleted else R.string.app_installed, appName)
    }

    override fun iconResource() = Optimization.Junk.icon
    override fun buttonTextResource() = R.string.clean
}
