/*
 * Runs the junk-scan screen. A scan tap first checks storage permission and, if it is missing,
 * opens the system request that fits the running Android version; the result callback then resumes
 * the base class's optimize action. Observers bind JunkViewModel's LiveData to the gauge, the
 * storage stats and the permission notice. navigate shows a dialog that leads either to the base
 * navigation or to JunkListActivity.
 */
package com.lorvono.boostercleaner.mvvm.views.main.fragments

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.viewmodels.JunkViewModel
import com.lorvono.boostercleaner.mvvm.views.junkfiles.JunkListActivity
import com.lorvono.boostercleaner.mvvm.views.other.dialogs.NavToJunkListDialog
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.ext.showInter
import com.lorvono.boostercleaner.utils.system.Permissions
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class JunkFragment : BaseFragment(Optimization.Junk) {

    private lateinit var viewModel: JunkViewModel

    // Android 11+: continue the scan once "all files access" has been granted
    private val newPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ActivityResultCallback {
            // The activity result code is ignored and the actual permission state is read instead,
            // so backing out of the settings screen after granting access still starts the scan.
            if (Environment.isExternalStorageManager()) {
                super.onOptimizeBtnClick()
            }
        })


    // Older versions: continue the scan only if every requested permission was granted
    private val oldPermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), ActivityResultCallback {
            // The map holds one entry per requested permission. all() returns true on an empty
            // map, so an empty request would also let the scan proceed.
            val areAllPermissionsGranted = it.all { item -> item.value == true }

            if (areAllPermissionsGranted) {
                super.onOptimizeBtnClick()
            }
        })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model is assigned before super.onViewCreated, so it is already set if the base
        // setup reaches viewModelObserve, which reads this lateinit field and would throw if it
        // were unassigned.
        viewModel = ViewModelProvider(this)[JunkViewModel::class.java]
        super.onViewCreated(view, savedInstanceState)
        initTexts()
        // These labels are the texts shown on the optimize button in its three states, before,
        // during and after the scan.
        optimizationButtonManager.apply {
            unoptimizedText = getString(R.string.scan)
            optimizingText = getString(R.string.scanning)
            optimizedText = getString(R.string.scanned)
        }
    }

    /**
     * If permission is already held, this goes straight to the base action. Otherwise the scan
     * starts only later, from one of the two result callbacks above.
     */
    override fun onOptimizeBtnClick() {
        if (Permissions.checkPermission(requireContext())) {
            super.onOptimizeBtnClick()
        } else {
            // API 30 and above need the all-files-access settings screen (an Intent). Older
            // versions request runtime permissions from an array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                newPermission.launch(Permissions.newPermissionIntent)
            } else {
                oldPermission.launch(Permissions.oldPermissionsArray)
            }
        }
    }


    override fun viewModelObserve() {
        super.viewModelObserve()

        viewModel.state.observe(viewLifecycleOwner) {
            viewModel.getTextColor().observe(viewLifecycleOwner, this::updateColor)
            viewModel.mainText.observe(viewLifecycleOwner) {
                requireView().findViewById<TextView>(R.id.tvValue).text = it
            }
            viewModel.getRandomPercent().observe(viewLifecycleOwner, this::updatePercent)
        }

        // When permission is needed, the notice text and image are shown and the stats block is
        // hidden, and the reverse when it is not. Sizes are reloaded only when the stats become
        // visible.
        viewModel.isPermissionRequired.observe(viewLifecycleOwner) { isRequired ->
            val permissionNotGrantedVisibility = if (isRequired) View.VISIBLE else View.GONE
            val areStatsVisible = !isRequired
            val storageContentVisibility = if (areStatsVisible) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.junkPermissionRequired).visibility = permissionNotGrantedVisibility
            requireView().findViewById<ImageView>(R.id.junkPermissionRequiredImage).visibility = permissionNotGrantedVisibility
            requireView().findViewById<ConstraintLayout>(R.id.junkStorageContent).visibility = storageContentVisibility

            if (areStatsVisible) {
                viewModel.refreshSizes()
            }
        }

        // A null size is skipped, so the previous text stays on screen.
        viewModel.usedSizeOfStorage.observe(viewLifecycleOwner) { usedSize ->
            usedSize?.let { requireView().findViewById<TextView>(R.id.usedStorageProcessesText).text = it }
        }

        viewModel.totalSizeOfStorage.observe(viewLifecycleOwner) { totalSize ->
            totalSize?.let { requireView().findViewById<TextView>(R.id.processesTotalStorageText).text = it }
        }

        viewModel.storageUsagePercent.observe(viewLifecycleOwner) { percent ->
            percent?.let {
                // The same integer fills the formatted percent label and drives the progress ring.
                // For example, 42 gives 42f progress.
                requireView().findViewById<TextView>(R.id.junkStoragePercent).text =
                    getString(R.string.power_saving_percents_placeholder, it)
                requireView().findViewById<CircularProgressBar>(R.id.junkStorageProgressBar).progress = it.toFloat()
            }
        }
    }

    private fun initTexts() {
        requireView().findViewById<TextView>(R.id.tvTopValue).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvFound).visibility = View.GONE
    }

    private fun updatePercent(percent: Int) {
        // Both rings share one value, so they always show the same progress.
        requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).progress = percent.toFloat()
        requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progress = percent.toFloat()
    }

    private fun updateColor(color: Int) {
        requireView().findViewById<TextView>(R.id.tvValue).setTextColor(color)
        requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).progressBarColor = color
        requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progressBarColor = color
    }

    /**
     * The no branch logs an event and falls back to the base navigation. The yes branch logs an
     * event and passes the JunkListActivity launch as the callback to showInter.
     */
    override fun navigate() {
        NavToJunkListDialog().show(requireActivity(),
            onNoClick = {
                MyEvents.JunkDialogNo.log()
                super.navigate()
            },

            onYesClick = {
                MyEvents.JunkDialogYes.log()
                showInter(requireActivity() as AppCompatActivity) {
                    startActivity(Intent(requireContext(), JunkListActivity::class.java))
                }
            })
    }

}
