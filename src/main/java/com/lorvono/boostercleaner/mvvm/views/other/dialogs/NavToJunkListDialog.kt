/*
 * Asks a yes/no question, where "no" is bound to dismissal itself. The no button, back press and
 * outside touch all call onNoClick, while yes calls only onYesClick.
 */
package com.lorvono.boostercleaner.mvvm.views.other.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.AppCompatButton
import com.lorvono.boostercleaner.R

class NavToJunkListDialog {
    fun show(activity: Activity, onNoClick: () -> Unit, onYesClick: () -> Unit) {
        val dialog = Dialog(activity, R.style.ThemeOverlay_AppCompat_Dark)
        dialog.setContentView(R.layout.dialog_nav_to_junk_list)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Registered before the buttons, so every dismissal path reports "no" unless yes replaces
        // this listener.
        dialog.setOnDismissListener { onNoClick() }
        dialog.findViewById<AppCompatButton>(R.id.dialog_nav_to_junk_no_button)
            .setOnClickListener { dialog.dismiss() }
        dialog.findViewById<AppCompatButton>(R.id.dialog_nav_to_junk_yes_button)
            .setOnClickListener {
                // Keep the "no" callback from firing on this dismiss
                dialog.setOnDismissListener {}
                // Runs before dismiss, so the callback sees the dialog still open.
                onYesClick()
                dialog.dismiss()
            }
        dialog.show()
    }
}
