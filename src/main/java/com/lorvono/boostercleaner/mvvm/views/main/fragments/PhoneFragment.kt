/*
 * Shows the device's process count, total RAM, used RAM and a RAM percentage, each fed by a
 * PhoneViewModel LiveData and written into the fragment_booster views. onCreateView fetches the
 * view model first and then registers one observer per value, all tied to viewLifecycleOwner.
 * viewModelObserve adds a color observer that retints the same widgets. Each callback looks its
 * views up with requireView() on every update instead of caching them.
 */
package com.lorvono.boostercleaner.mvvm.views.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.viewmodels.PhoneViewModel
import com.lorvono.boostercleaner.utils.system.MemoryFormatter
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class PhoneFragment : BaseFragment(Optimization.Booster) {
    private lateinit var phoneViewModel: PhoneViewModel
    private lateinit var linearLayout : View


    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model must exist before the four setters below, since each of them observes one
        // of its LiveData fields.
        phoneViewModel = ViewModelProvider(this).get(PhoneViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_booster, container, false)
        // These observers are registered before the view is returned. LiveData only delivers once
        // viewLifecycleOwner is started, which happens after onCreateView, so requireView() in the
        // callbacks finds the view.
        setProcessesValue()
        setTotalRamValue()
        setUsedRamValue()
        updateRamPercent()

        linearLayout = view.findViewById(R.id.include_button)

        return view
    }

    override fun viewModelObserve() {
        super.viewModelObserve()
        // Used RAM and its percent follow the state through the observers of onCreateView.
        phoneViewModel.textColor.observe(viewLifecycleOwner) { color ->
            updateColor(color)
        }

    }

    /**
     * Applies one color to both percentage rings, the value texts and the tint of both icons, so
     * they change together.
     */
    private fun updateColor(color: Int) {
        requireView().findViewById<TextView>(R.id.ramValueText).setTextColor(color)
        requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).progressBarColor = color
        requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progressBarColor = color
        requireView().findViewById<TextView>(R.id.processesValueText).setTextColor(color)
        requireView().findViewById<TextView>(R.id.tvValue).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.processesImage).setColorFilter(color)
        requireView().findViewById<ImageView>(R.id.ramImage).setColorFilter(color)
    }

    private fun setProcessesValue() {
        phoneViewModel.processesNumber.observe(viewLifecycleOwner) { value ->
            requireView().findViewById<TextView>(R.id.processesValueText).text = value
        }
    }

    private fun updateRamPercent() {
        // A value of 42 shows "42%" and sets both rings to 42f, so the same integer drives the
        // label and the two progress bars.
        phoneViewModel.ramPercent.observe(viewLifecycleOwner) { value ->
            requireView().findViewById<TextView>(R.id.ramValueText).text = "$value%"
            requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).progress = value.toFloat()
            requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progress = value.toFloat()

        }
    }

    private fun setTotalRamValue() {
        // The same total string goes to both the RAM card and the processes card.
        phoneViewModel.totalRam.observe(viewLifecycleOwner) { value ->
            requireView().findViewById<TextView>(R.id.totalRamText).text = value
            requireView().findViewById<TextView>(R.id.processesTotalRamText).text = value
        }
    }

    private fun setUsedRamValue() {
        // One value feeds three labels. Two show it converted to gigabytes with a trailing "GB/",
        // and one shows the raw number followed by "MB", so the value is treated as megabytes.
        phoneViewModel.usedRam.observe(viewLifecycleOwner) { value ->
            requireView().findViewById<TextView>(R.id.usedRamProcessesText).text = MemoryFormatter.formatMemoryToGb(value) + " GB/"
            requireView().findViewById<TextView>(R.id.usedRamText).text = MemoryFormatter.formatMemoryToGb(value) + " GB/"
            requireView().findViewById<TextView>(R.id.tvValue).text = "$value MB"
        }
    }
}
