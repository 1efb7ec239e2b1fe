/*
 * Describes which popup to show and carries its data, and @Parcelize makes each value Parcelable
 * so it can travel in a Bundle or Intent. Receivers build a subtype and hand it to the popup
 * manager, which can ask it for the Optimization to open and for its details view.
 */
package com.lorvono.boostercleaner.notif.popup

import android.content.Context
import android.os.Parcelable
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.notif.popup.views.PopupViewDetailsBattery
import com.lorvono.boostercleaner.notif.popup.views.PopupViewDetailsChargingImprover
import com.lorvono.boostercleaner.notif.popup.views.PopupViewDetailsDefault
import com.lorvono.boostercleaner.notif.popup.views.PopupViewDetailsDelete
import com.lorvono.boostercleaner.notif.popup.views.PopupViewDetailsOptimization
import kotlinx.parcelize.Parcelize

sealed class PopupType : Parcelable {

    @Parcelize
    data class Battery(var percent: Int) : PopupType()

    @Parcelize
    data class ChargingImprover(var percent: Int) : PopupType()

    @Parcelize
    data class AppDeleteOrInstall(val delete: Boolean, val appName: String) : PopupType()

    @Parcelize
    data class PopupOptimization(val optimization: Optimization) : PopupType()

    /**
     * Battery and ChargingImprover both open Optimization.Battery, an install or delete opens
     * Junk, and PopupOptimization passes its own value through.
     */
    fun optimizationToOpen(): Optimization {
        return when (this) {
            is Battery -> Optimization.Battery
            is AppDeleteOrInstall -> Optimization.Junk
            is PopupOptimization -> this.optimization
            is ChargingImprover -> Optimization.Battery
        }
    }

    /**
     * The when covers the sealed class fully, so a new subtype will not compile until it is mapped
     * here and in optimizationToOpen.
     */
    fun viewDetails(context: Context): PopupViewDetailsDefault {
        return when (this) {
            is AppDeleteOrInstall -> PopupViewDetailsDelete(context, this)
            is Battery -> PopupViewDetailsBattery(context, this)
            is ChargingImprover -> PopupViewDetailsChargingImprover(context, this)
            is PopupOptimization -> PopupViewDetailsOptimization(context, this)
        }
    }

}
