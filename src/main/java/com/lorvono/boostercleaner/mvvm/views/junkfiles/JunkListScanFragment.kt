/*
 * Scans four junk categories through JunkListScanViewModel, marks each row as its result arrives,
 * and hands the non-empty groups to onScanned. onViewCreated labels the rows, then subscribes to
 * the view model, then starts loading, then loads ads. This order matters because the view model
 * is assigned during subscription and load relies on it. Each category result is collected into
 * listOfGroupItem. When everythingLoaded turns true, goNext filters and sorts what was collected.
 */
package com.lorvono.boostercleaner.mvvm.views.junkfiles

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.viewmodels.JunkListScanViewModel
import com.lorvono.boostercleaner.utils.ext.loadAds
import com.lorvono.boostercleaner.utils.system.scan.GroupItem

class JunkListScanFragment(
    private val onScanned: (List<GroupItem>) -> Unit = {}
) :
    Fragment(R.layout.junk_list_scan_fragment) {

    // Assigned in observeViewModel, so load must not run before it.
    private lateinit var viewModel: JunkListScanViewModel

    // Every group an observer receives is appended here with no check, so a category delivered
    // twice is listed twice.
    private val listOfGroupItem = mutableListOf<GroupItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
        load()
        loadAds()
    }

    private fun initViews() {
        // All four rows share the same inner view ids, so each label is looked up inside its own
        // row.
        val totalItems = mapOf(
            requireView().findViewById<View>(R.id.junk_list_scan_item_download) to "Downloaded files",
            requireView().findViewById<View>(R.id.junk_list_scan_item_large) to "Large files",
            requireView().findViewById<View>(R.id.junk_list_scan_item_cache) to "Cache files",
            requireView().findViewById<View>(R.id.junk_list_scan_item_apk) to "Old APK files"
        )

        for ((row, text) in totalItems) {
            row.findViewById<TextView>(R.id.junk_list_scan_tv).text = text
        }
    }

    private fun observeViewModel() {
        // Scoped to this fragment, so a recreated view reuses the same instance while the fragment
        // lives.
        viewModel = ViewModelProvider(this).get(JunkListScanViewModel::class.java)

        // These observers follow the fragment view's lifecycle, so they go when the view does.
        viewModel.filesOldApk.observe(viewLifecycleOwner, {
            val view = requireView().findViewById<View>(R.id.junk_list_scan_item_apk)
            setNewJunkedState(view, it)
        })

        viewModel.filesCache.observe(viewLifecycleOwner, {
            val view = requireView().findViewById<View>(R.id.junk_list_scan_item_cache)
            setNewJunkedState(view, it)
        })

        viewModel.filesDownloaded.observe(viewLifecycleOwner, {
            val view = requireView().findViewById<View>(R.id.junk_list_scan_item_download)
            setNewJunkedState(view, it)
        })

        viewModel.filesLarge.observe(viewLifecycleOwner, {
            val view = requireView().findViewById<View>(R.id.junk_list_scan_item_large)
            setNewJunkedState(view, it)
        })

        // A false value is ignored. Each true value calls goNext, and so onScanned, again.
        viewModel.everythingLoaded.observe(viewLifecycleOwner, {
            if (it) { goNext() }
        })
    }

    private fun load() {
        viewModel.loadAllFiles(requireContext())
    }

    private fun goNext() {
        // Groups with 0, 5 and 2 children leave two groups to pass on.
        val goodList = listOfGroupItem.filter { it.childItems.isNotEmpty() }
        goodList.forEach {
            // This replaces childItems on the shared group objects, largest cacheSize first. For
            // example, 10, 40, 25 becomes 40, 25, 10.
            it.childItems = it.childItems.sortedByDescending { it.cacheSize }
        }
        onScanned(goodList)
    }

    private fun setNewJunkedState(rowView: View, junkedFiles: GroupItem) {
        listOfGroupItem.add(junkedFiles)

        // The spinner is hidden whatever the result is. Then either the junk icon with a count or
        // the done icon is shown.
        rowView.findViewById<ProgressBar>(R.id.junk_list_scan_progress_bar).visibility = View.GONE

        if (junkedFiles.childItems.isNotEmpty()) {
            rowView.findViewById<ImageView>(R.id.junk_list_scan_img_junked).visibility = View.VISIBLE

            val countView = rowView.findViewById<TextView>(R.id.junk_list_scan_tv_junked_count)
            countView.visibility = View.VISIBLE
            // For example, a group with 12 children shows "12 files".
            countView.text = junkedFiles.childItems.size.toString() + " files"
        } else {
            rowView.findViewById<ImageView>(R.id.junk_list_scan_img_done).visibility = View.VISIBLE
        }
    }
}
