/*
 * Drives the battery screen: a percentage shown on two circular progress bars, an estimated time
 * left, a tint colour and five detail rows, all fed by LiveData from BatteryViewModel.
 * onCreateView creates the view model, registers its receiver and attaches the percent and time
 * observers, then onViewCreated fills in the fixed row titles. viewModelObserve adds the colour
 * and detail observers. The receiver registered in each onCreateView is unregistered in
 * onDestroyView, and navigate replaces the base navigation with a dialog that picks between that
 * navigation and SavePowerActivity.
 */
package com.lorvono.boostercleaner.mvvm.views.main.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.viewmodels.BatteryViewModel
import com.lorvono.boostercleaner.mvvm.views.other.activities.SavePowerActivity
import com.lorvono.boostercleaner.mvvm.views.other.dialogs.SavePowerDialog
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.ext.showInter
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class BatteryFragment : BaseFragment(Optimization.Battery) {
    private lateinit var batteryViewModel: BatteryViewModel
    private lateinit var textViewValue: TextView
    private lateinit var textViewStorage: TextView
    private lateinit var textViewFound: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is scoped to the fragment, so it outlives a recreated view while the
        // receiver is registered again with each new view.
        batteryViewModel = ViewModelProvider(this)[BatteryViewModel::class.java]
        val view = inflater.inflate(R.layout.fragment_battery, container, false)

        // All three text views come from the same include; the storage and found labels are hidden
        // once a percentage arrives.
        textViewValue = view.findViewById<View>(R.id.include).findViewById(R.id.tvValue)
        textViewStorage = view.findViewById<View>(R.id.include).findViewById(R.id.tvTopValue)
        textViewFound = view.findViewById<View>(R.id.include).findViewById(R.id.tvFound)

        registerReceiver()

        // Observers are attached on viewLifecycleOwner, and LiveData delivers to them only once
        // that lifecycle is started, after onCreateView has returned, so view!! inside their
        // callbacks finds the inflated layout.
        setMainText()
        updateBatteryLeftTime()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBatteryDetailInfo()
    }

    private fun registerReceiver() {
       batteryViewModel.registerReceiver(requireContext())
    }

    private fun unregisterReceiver() {

        batteryViewModel.unregisterReceiver(requireContext())

    }

    private fun updateBatteryLeftTime() {
        batteryViewModel.batteryLeftTime.observe(viewLifecycleOwner) { timeString ->
            view!!.findViewById<TextView>(R.id.text_lef_battery_time).text = timeString
        }
    }

    override fun viewModelObserve() {
        super.viewModelObserve()
        // The colour observer is attached only inside the state callback, so no colour is applied
        // until state has emitted.
        batteryViewModel.state.observe(viewLifecycleOwner) {
            batteryViewModel.textColor.observe(viewLifecycleOwner) { textColor ->
                updateColor(textColor)
            }
        }

        batteryViewModel.getBatteryDetailInfo().observe(viewLifecycleOwner) { batteryInfo ->
            val none = getString(R.string.battery_state_other)

            // A null info value leaves every detail row as it was.
            batteryInfo?.let {

                // A reading of zero or less shows the "other" string instead of a formatted value,
                // e.g. temperature 0 shows that string, while health and type are shown as given.
                val temp = if(it.temperature > 0) getString(R.string.battery_temperature_placeholder, it.temperature) else none
                setDetailText(view!!.findViewById(R.id.battery_info_temp_include), temp)

                val voltage = if(it.voltage > 0.0f) getString(R.string.battery_voltage_placeholder, it.voltage) else none
                setDetailText(view!!.findViewById(R.id.battery_info_voltage_include), voltage)

                val capacity = if(it.capacity > 0) getString(R.string.battery_total_capacity_placeholder, it.capacity) else none
                setDetailText(view!!.findViewById(R.id.battery_info_capacity_include), capacity)

                setDetailText(view!!.findViewById(R.id.battery_info_health_include), it.health)

                setDetailText(view!!.findViewById(R.id.battery_info_type_include), it.type)

            }

        }

    }

    /**
     * Every detail include uses the same child id, so the lookup is scoped to the include passed
     * in to reach the right row.
     */
    private fun setDetailText(view: View, text: String) {
            view.findViewById<TextView>(R.id.battery_info_text_detail_tv).text = text
    }

    /**
     * One colour tints the percentage text, the time text and both progress bars together.
     */
    private fun updateColor(textColor: Int) {
        view!!.findViewById<TextView>(R.id.tvValue).setTextColor(textColor)
        view!!.findViewById<TextView>(R.id.text_lef_battery_time).setTextColor(textColor)
        view!!.findViewById<CircularProgressBar>(R.id.circularProgressBar).progressBarColor =
            textColor
        view!!.findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progressBarColor =
            textColor
    }

    private fun setMainText() {
        // Each emission first calls startPercentBatteryReceiver, then e.g. a value of 57 shows
        // "57%" and sets both bars to 57f.
        batteryViewModel.batteryPercent.observe(viewLifecycleOwner) {
            batteryViewModel.startPercentBatteryReceiver()

            textViewValue.text = "$it%"
            view!!.findViewById<CircularProgressBar>(R.id.secondCircularProgressBar).progress =
                it.toFloat()
            view!!.findViewById<CircularProgressBar>(R.id.circularProgressBar).progress = it.toFloat()
            textViewStorage.visibility = View.GONE
            textViewFound.visibility = View.GONE
        }
    }

    private fun initBatteryDetailInfo() {
        // Keys are nullable because of view?, and view is set by the time onViewCreated runs; the
        // !! below requires each include to exist in the layout.
        val detailInfoIncludesAndTitles = hashMapOf(
                view?.findViewById<View>(R.id.battery_info_temp_include) to R.string.battery_temperature,
                view?.findViewById<View>(R.id.battery_info_voltage_include) to R.string.battery_voltage,
                view?.findViewById<View>(R.id.battery_info_capacity_include) to R.string.battery_total_capacity,
                view?.findViewById<View>(R.id.battery_info_health_include) to R.string.battery_health,
                view?.findViewById<View>(R.id.battery_info_type_include) to R.string.battery_type)

        detailInfoIncludesAndTitles.forEach { includeAndTitle ->
                includeAndTitle.key!!.findViewById<TextView>(R.id.battery_info_text_title_tv).text = getString(includeAndTitle.value)
        }
    }

    override fun navigate() {
        // The first callback logs the "no" choice and falls back to the base navigation; the
        // second logs "yes" and starts SavePowerActivity from the callback passed to showInter.
        SavePowerDialog().show(requireActivity(), {
            MyEvents.BatteryDialogNo.log()
            super.navigate()
        }, {
            MyEvents.BatteryDialogYes.log()
            showInter(requireActivity() as AppCompatActivity) {
                startActivity(
                    Intent(
                        requireContext(),
                        SavePowerActivity::class.java
                    )
                )
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs while the fragment is still attached, so requireContext can supply the context the
        // receiver was registered with.
        unregisterReceiver()
    }

}
