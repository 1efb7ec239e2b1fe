/*
 * Shows the power-saving modes as a radio group and keeps it in step with SavePowerViewModel in
 * both directions. A newly checked button sends its position to the view model. The view model
 * answers through three LiveData streams: one moves the check, one opens PowerSavingModeDialog for
 * a mode, and one starts a settings intent. Radio buttons sit at every second child of the group,
 * so position p is child index p * 2. Applying a mode, the back button and the system back press
 * all end in showResultActivity.
 */
package com.lorvono.boostercleaner.mvvm.views.other.activities

import android.os.Bundle
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.viewmodels.SavePowerViewModel
import com.lorvono.boostercleaner.mvvm.views.other.dialogs.PowerSavingModeDialog
import com.lorvono.boostercleaner.utils.ext.loadAds
import com.lorvono.boostercleaner.utils.system.scan.SystemSettingsHelper

class SavePowerActivity: AppCompatActivity() {

    private val savePowerViewModel by viewModels < SavePowerViewModel>()

    private val powerSavingModeDialog = PowerSavingModeDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_power)
        initViews()
        observeViewModel()
        loadAds()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the screen, including from an activity started through
        // settingsIntent; while system settings cannot be written, the mode dialog is closed.
        if (!SystemSettingsHelper.canSystemSettingsBeWritten) powerSavingModeDialog.close()
    }

    private fun initViews() {
        findViewById<RadioGroup>(R.id.save_power_radio_group).apply {
            setOnCheckedChangeListener { group, checkedId ->
                val checkedRadioButton = group.findViewById<RadioButton>(checkedId)
                // The group reports the new checked id, so only a button that is actually checked
                // sends its position, as worked out by getCheckedRadioButtonIndex.
                if (!checkedRadioButton.isChecked) return@setOnCheckedChangeListener
                savePowerViewModel.onModeButtonClicked(getCheckedRadioButtonIndex())
            }
        }
        findViewById<ImageButton>(R.id.save_power_back_button).apply {
            setOnClickListener { showResultActivity() }
        }
    }

    private fun observeViewModel() {
        savePowerViewModel.currentPosition.observe(this) {
            // Checking a button fires the change listener, which calls the view model again, so a
            // position that is already checked is skipped; position 1, for instance, checks child
            // 2.
            if (it == null || it == getCheckedRadioButtonIndex()) return@observe
            val radioGroup = findViewById<RadioGroup>(R.id.save_power_radio_group)
            radioGroup.check(radioGroup.getChildAt(it * 2).id)
        }
        savePowerViewModel.openModeDialog.observe(this) {
            it?.let { mode ->
                powerSavingModeDialog.show(
                    activity = this,
                    mode = mode,
                    onDialogCancelled = savePowerViewModel::onModeCancelled
                ) { appliedMode ->
                    savePowerViewModel.onModeApplied(appliedMode)
                    showResultActivity()
                }
            }
        }
        savePowerViewModel.settingsIntent.observe(this) {
            it?.let { intent -> startActivity(intent) }
        }
    }

    override fun onBackPressed() = showResultActivity()

    private fun showResultActivity() {
        CompletedActivity.showAfterAd(this, true)
        finish()
    }

    /**
     * Inverse of the it * 2 mapping in observeViewModel: child index 4 gives position 2, and no
     * checked button (index -1) gives -1.
     */
    private fun getCheckedRadioButtonIndex(): Int {
        return findViewById<RadioGroup>(R.id.save_power_radio_group)
            .let { radioGroup ->
                radioGroup.indexOfChild(
                    radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
                ).floorDiv(2)
            }
    }
}
