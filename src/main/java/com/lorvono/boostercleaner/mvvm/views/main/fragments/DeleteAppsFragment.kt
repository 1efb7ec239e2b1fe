/*
 * Shows the installed apps from the view model in a list, lets the user pick some and passes the
 * picks to the view model for deletion. The view model supplies the adapter, and its loading flag,
 * app list and selection count drive the progress bar, list and delete button. Each resume loads
 * ads and asks the view model to update, opening the completion screen when the callback reports
 * true.
 */
package com.lorvono.boostercleaner.mvvm.views.main.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.viewmodels.DeleteAppViewModel
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.adapters.DeleteAppAdapter
import com.lorvono.boostercleaner.utils.ext.loadAds
import com.lorvono.boostercleaner.utils.ext.setCustomEnabled
import com.lorvono.boostercleaner.utils.system.scan.InstalledAppsHelper

class DeleteAppsFragment : Fragment(R.layout.fragment_delete_apps) {
  private val viewModel: DeleteAppViewModel by viewModels()
  private lateinit var deleteAppAdapter: DeleteAppAdapter

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // initViews must run first, because the observers below use deleteAppAdapter, a lateinit field
    // that throws if it is read before being assigned.
    initViews()
    observeViewModel()
  }

  private fun initViews() {
    deleteAppAdapter = viewModel.deleteAppAdapter
    requireView().findViewById<RecyclerView>(R.id.delete_apps_recycler).apply {
      layoutManager = LinearLayoutManager(requireContext())
      adapter = deleteAppAdapter
    }
    requireView().findViewById<AppCompatButton>(R.id.delete_apps_button).apply {
      setOnClickListener {
        val selectedApps = deleteAppAdapter.getAppsToDelete()
        // The selection is read from the adapter at click time, and the deleter is built around
        // the current activity.
        viewModel.onDeleteClick(selectedApps, InstalledAppsHelper.AppDeleter(requireActivity()))
      }
    }
  }

  private fun observeViewModel() {
    // These observers follow the fragment view's lifecycle, so they go when the view does.
    viewModel.isLoading.observe(viewLifecycleOwner) { loading: Boolean ->
      requireView().findViewById<LinearLayout>(R.id.delete_apps_progress_bar).visibility = if (loading) View.VISIBLE else View.GONE
      // Loading only disables the button. Only the selection-count observer below turns it back
      // on, and only when the count is above zero.
      if (loading) {
        requireView().findViewById<View>(R.id.delete_apps_button).setCustomEnabled(false)
      }
    }

    viewModel.allApps.observe(viewLifecycleOwner) { list ->
      deleteAppAdapter.setAllApps(list)
    }

    viewModel.selectedAppsCount.observe(viewLifecycleOwner) { selectedAppsCount ->
      requireView().findViewById<View>(R.id.delete_apps_button)
        .setCustomEnabled(selectedAppsCount > 0)
      // For example, a count of 3 gives the delete_apps text followed by (3).
      requireView().findViewById<AppCompatButton>(R.id.delete_apps_button).text =
        "${getString(R.string.delete_apps)} ($selectedAppsCount)"
    }
  }

  override fun onResume() {
    super.onResume()
    loadAds()
    viewModel.update {
      // The callback may arrive after the fragment has lost its context, and requireActivity would
      // then throw, so the callback stops here.
      if (context == null) return@update
      if (it) {
        MyEvents.DeleteApp.log()
        CompletedActivity.showAfterAd(requireActivity() as AppCompatActivity, false)
      }
    }
  }
}
