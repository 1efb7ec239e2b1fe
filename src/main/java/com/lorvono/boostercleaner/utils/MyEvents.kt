/*
 * Defines a fixed set of analytics events, each sent to Firebase Analytics under its own event
 * string, optionally suffixed with the name of an optimization.
 */
package com.lorvono.boostercleaner.utils

import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

enum class MyEvents(private val eventName: String) {
    ShowInter("show_inter"),

    ShowMainScreen("show_main_screen"),
    ShowResultScreen("show_result_screen"),

    OptimizeFinished("optimize_finish"),
    OptimizeStart("optimize_start"),

    NotificationPush("notif_push"),
    NotificationClick("notif_click"),

    DeleteApp("delete_app_junk"),

    BatteryDialogYes("dialog_battery_yes"),
    BatteryDialogNo("dialog_battery_no"),

    JunkDialogYes("dialog_junk_yes"),
    JunkDialogNo("dialog_junk_no"),
    ;

    fun log(optimization: Optimization? = null) {
        // The suffix is an underscore plus the optimization's name, lowercased; the base eventName
        // is not lowercased. For example, OptimizeStart with an optimization named BATTERY logs
        // optimize_start_battery, and with null it logs optimize_start.
        val extra = optimization?.let { "_${it.name}" }.orEmpty().lowercase()
        // The event is sent with no parameter bundle, so the name alone carries the information.
        Firebase.analytics.logEvent("$eventName$extra", null)
    }
}
