/*
 * Shows a dialog anchored to the bottom of the screen with a PowerSavingMode's name, brightness,
 * screen timeout, vibration and sound settings. It has cancel and apply buttons. show() builds and
 * fills the views, wires the buttons, hooks cancellation to dismissal, then stores the dialog so
 * close() can dismiss it. Because any dismissal calls onDialogCancelled, applying delivers
 * onDialogApplied and then onDialogCancelled, in that order.
 */
package com.lorvono.boostercleaner.mvvm.views.other.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.battery.PowerSavingMode

class PowerSavingModeDialog {
    /**
     * Non-null only while a dialog is up; the dismiss listener resets it.
     */
    private var dialog: Dialog? = null

    fun show(
        activity: AppCompatActivity,
        mode: PowerSavingMode,
        onDialogCancelled: () -> Unit,
        onDialogApplied: (PowerSavingMode) -> Unit
    ) {
        val dialog = Dialog(activity, R.style.ThemeOverlay_AppCompat_Dark)
        dialog.setContentView(R.layout.dialog_power_saving_mode)
        configureAsBottomDialog(dialog)
        updateViewsFromMode(dialog, mode)
        initListeners(dialog, mode, onDialogApplied)

        // Covers cancel, back press, outside touch and close(), and the dismiss after apply too.
        dialog.setOnDismissListener {
            this.dialog = null
            onDialogCancelled()
        }

        dialog.show()
        // Set after show(), so close() has a target only once the dialog is displayed.
        this.dialog = dialog
    }

    /**
     * Goes through the dismiss listener, so onDialogCancelled also fires.
     */
    fun close() = dialog?.dismiss()

    private fun configureAsBottomDialog(dialog: Dialog) {
        dialog.window?.apply {
            // A tinted background rather than a fully transparent one.
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.black_transparent)))
            // attributes is reassigned after editing so the window picks up the new gravity.
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * The four rows share one child layout, and each is filled through setDialogItem with its
     * label and formatted value.
     */
    private fun updateViewsFromMode(dialog: Dialog, mode: PowerSavingMode) = dialog.context.let { context ->
        dialog.findViewById<TextView>(R.id.dialog_power_saving_mode_tv).text = context.getString(mode.modeNameId)

        setDialogItem(context.getString(R.string.power_saving_brightness_param),
                context.getString(R.string.power_saving_percents_placeholder, mode.brightness),
                dialog.findViewById(R.id.dialog_power_saving_brightness))

        setDialogItem(context.getString(R.string.power_saving_timeout_param),
                                  context.getString(R.string.power_saving_sec_placeholder, mode.screenTimeout.seconds),
                  dialog.findViewById(R.id.dialog_power_saving_timeout))

        // toOnOff comes from PowerSavingMode's companion, hence with(PowerSavingMode). Its result
        // is used as a string resource id.
        setDialogItem(context.getString(R.string.power_saving_vibration_param),
                context.getString(with(PowerSavingMode) { mode.isVibrationOn.toOnOff() }),
                dialog.findViewById(R.id.dialog_power_saving_vibration))

        setDialogItem(context.getString(R.string.power_saving_sound_param), context.getString(with(PowerSavingMode) { mode.areSoundEffectsOn.toOnOff() }),
                dialog.findViewById(R.id.dialog_power_saving_sound))
    }

    /**
     * Child ids are looked up inside item, so rows reusing the same ids don't clash.
     */
    private fun setDialogItem(itemName: String, value: String, item: View) = item.apply {
        findViewById<TextView>(R.id.battery_power_saving_title_tv).text = itemName
        findViewById<TextView>(R.id.battery_power_saving_value_tv).text = value
    }

    private fun initListeners(dialog: Dialog, mode: PowerSavingMode, onDialogApplied: (PowerSavingMode) -> Unit) {
        dialog.findViewById<AppCompatButton>(R.id.dialog_power_saving_cancel_button)
                .setOnClickListener { dialog.dismiss() }

        dialog.findViewById<AppCompatButton>(R.id.dialog_power_saving_apply_button)
                .setOnClickListener {
                    // Passes back the same mode the dialog displayed.
                    onDialogApplied(mode)
                    dialog.dismiss()
                }
    }
}
