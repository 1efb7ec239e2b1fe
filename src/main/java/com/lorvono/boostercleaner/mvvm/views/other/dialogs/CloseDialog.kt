/*
 * Shows an exit dialog over MainActivity. If Optimization.getFirstUnoptimized returns an entry,
 * the dialog labels its optimize button with that entry's title, and both that button and "stay"
 * lead to the entry's screen. Otherwise the optimize section and its message are hidden. The
 * dialog last shown is kept so dismiss() can close it from outside.
 */
package com.lorvono.boostercleaner.mvvm.views.other.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity

class CloseDialog {

    /**
     * Overwritten by each show() without closing a dialog shown earlier, so dismiss() reaches only
     * the newest one.
     */
    private var dialog: Dialog? = null

    /**
     * Inside apply the Dialog is the innermost receiver, so dismiss() here calls Dialog.dismiss
     * and not this method. The result is the Dialog, or null if none was shown.
     */
    fun dismiss() = dialog?.apply {
        if (isShowing) dismiss()
    }

    fun show(mainActivity: MainActivity) {
        // Read before the dialog is built, because it decides which layout branch runs below.
        val notOptimized = Optimization.getFirstUnoptimized()
        val dialog = Dialog(mainActivity, R.style.ThemeOverlay_AppCompat_Dark)
        dialog.setContentView(R.layout.close_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Order matters: adaptToOptimization runs after this and replaces the stayBtn listener, so
        // "stay" then navigates instead of only dismissing.
        setListeners(dialog, mainActivity)
        if (notOptimized != null) adaptToOptimization(mainActivity, dialog, notOptimized)
        else hideElements(dialog)
        dialog.show()
        this.dialog = dialog
    }

    private fun hideElements(dialog: Dialog) {
        dialog.findViewById<View>(R.id.includeExit).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.exitNotOptimized).visibility = View.GONE
    }

    private fun setListeners(dialog: Dialog, mainActivity: MainActivity) {
        dialog.findViewById<AppCompatButton>(R.id.exitBtn).setOnClickListener {
            dialog.dismiss()
            mainActivity.exit()
        }
        dialog.findViewById<AppCompatButton>(R.id.stayBtn).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.closeDialogIv).setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun adaptToOptimization(
        mainActivity: MainActivity,
        dialog: Dialog,
        optimization: Optimization
    ) {
        // title is treated as a string resource id and resolved through the activity.
        val messageText = mainActivity.getText(optimization.title)
        dialog.findViewById<AppCompatButton>(R.id.btn_optimize).text = messageText

        // Set the actions
        val buttons =
            setOf(dialog.findViewById<AppCompatButton>(R.id.btn_optimize), dialog.findViewById(R.id.stayBtn))
        // Each button dismisses first and then hands navigationId to setBottomId.
        buttons.forEach {
            it.setOnClickListener {
                dialog.dismiss()
                mainActivity.setBottomId(optimization.navigationId)
            }
        }
    }
}
