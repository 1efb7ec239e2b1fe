/*
 * Offers a yes/no choice about saving more power. "No" is reported through the dismiss listener,
 * so the no button, back press and outside touch all call onNoClick. The yes button clears that
 * listener and calls only onYesClick before closing.
 */
package com.lorvono.boostercleaner.mvvm.views.other.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.AppCompatButton
import com.lorvono.boostercleaner.R

class SavePowerDialog {
    fun show(activity: Activity, onNoClick: () -> Unit, onYesClick: () -> Unit) {
        val dialog = Dialog(activity, R.style.ThemeOverlay_AppCompat_Dark)
        dialog.setContentView(R.layout.dialog_save_more_power)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set before the buttons are wired, so any close path defaults to "no".
        dialog.setOnDismissListener { onNoClick() }
        dialog.findViewById<AppCompatButton>(R.id.dialog_save_power_no_button).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<AppCompatButton>(R.id.dialog_save_power_yes_button).setOnClickListener {
            // Keep the "no" callback from firing on this dismiss
            dialog.setOnDismissListener {}
            onYesClick()
            dialog.dismiss()
        }
        dialog.show()
    }
}
