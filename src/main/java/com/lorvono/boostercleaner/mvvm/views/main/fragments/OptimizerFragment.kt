/*
 * Shows the CPU screen, which pairs OptimizerViewModel with the base optimize flow. The view
 * model's battery receiver is registered when the view is created and unregistered when it is
 * destroyed, so each view has one matching registration. Observers copy the center text, text
 * color, process count and the visibility of the may-be-lower notice into the layout.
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
import com.lorvono.boostercleaner.mvvm.viewmodels.OptimizerViewModel
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class OptimizerFragment : BaseFragment(Optimization.Cpu) {

    private lateinit var optimizerViewModel: OptimizerViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The view model is created here, before inflation, so it is ready when viewModelObserve
        // and onDestroyView use it.
        optimizerViewModel = ViewModelProvider(this)[OptimizerViewModel::class.java]
        // This registration is balanced by unregisterBatteryReceiver in onDestroyView. Moving
        // either call to a different lifecycle step would break that pairing.
        optimizerViewModel.registerBatteryReceiver()
        return inflater.inflate(R.layout.fragment_optimizer, container, false)
    }


    override fun viewModelObserve() {
        super.viewModelObserve()

        optimizerViewModel.state.observe(viewLifecycleOwner) {
            setMainText()
            optimizerViewModel.getTextColor().observe(viewLifecycleOwner, this::updateColor)
        }

        optimizerViewModel.mayBeLowerVisibility.observe(viewLifecycleOwner) {
            // The LiveData already carries a View visibility constant, so it is applied as it is.
            requireView().findViewById<TextView>(R.id.cpuMayBeLowerText).visibility = it
        }

        optimizerViewModel.numberOfProcesses.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.cpuProcessesValue).text = it
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering happens after super.onDestroyView but still within the same view lifecycle
        // as the registration in onCreateView.
        optimizerViewModel.unregisterBatteryReceiver()
    }

    /**
     * A single color tints both rings, the center value, and the process icon and its count, so
     * they always change color together.
     */
    private fun updateColor(color: Int) {
        requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).progressBarColor = color
        requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progressBarColor = color
        requireView().findViewById<TextView>(R.id.tvValue).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.cpuProcessesImage).setColorFilter(color)
        requireView().findViewById<TextView>(R.id.cpuProcessesValue).setTextColor(color)
    }

    /**
     * The top label is fixed to the CPU temperature title, and the center value follows
     * centerText. The found label is hidden each time that value updates.
     */
    private fun setMainText() {
        optimizerViewModel.centerText.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tvValue).text = it
            requireView().findViewById<TextView>(R.id.tvFound).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvTopValue).text = getString(R.string.cpu_temperature)
    }

}
