/*
 * Asks whether to delete a given number of files. onYesClick runs only from the yes button, and it
 * runs before the dialog closes. No and cancelling just close the dialog with no callback, and no
 * reference to the dialog is kept.
 */
package com.lorvono.boostercleaner.mvvm.views.other.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.lorvono.boostercleaner.R

class DeleteFilesDialog {
    fun show(activity: Activity, count: Int, onYesClick: () -> Unit) {
        val dialog = Dialog(activity, R.style.ThemeOverlay_AppCompat_Dark)
        dialog.setContentView(R.layout.dialog_delete_files)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // count fills the format argument of delete_files_question.
        dialog.findViewById<TextView>(R.id.dialog_delete_files_question).text =
            dialog.context.getString(R.string.delete_files_question, count)
        dialog.findViewById<AppCompatButton>(R.id.dialog_delete_files_no_button)
            .setOnClickListener { dialog.dismiss() }
        dialog.findViewById<AppCompatButton>(R.id.dialog_delete_files_yes_button)
            .setOnClickListener {
                onYesClick()
                dialog.dismiss()
            }
        dialog.show()
    }
}
