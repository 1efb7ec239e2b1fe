/*
 * Deletes a given list of scanned items one by one while showing each on screen, then calls
 * onDone. onViewCreated starts the deletion coroutine and at once stores the current time as the
 * last optimized time, without waiting for deletion to finish. The job is kept so onDestroy can
 * cancel it.
 */
package com.lorvono.boostercleaner.mvvm.views.junkfiles

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.utils.system.JunkDeleter
import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JunkListDeleteFragment(
    private val files: List<ChildItem> = emptyList(),
    private val onDone: () -> Unit = {}
) : Fragment(R.layout.junk_list_delete_fragment) {

    // The per-item launches are children of this job, so cancelling it also drops any item that
    // has not started yet, and drops the final onDone call.
    private var jobDeleting: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("tag_junk", "frag onViewCreated")
        deleteAllFiles()
        CleanerApp.instance.prefManager.listJunkFilesLastOptimizedTime = System.currentTimeMillis()
    }

    private fun deleteAllFiles() {
        // The outer loop runs off the main thread and only waits between items, while each item's
        // display and delete run on Main. For example, three items start at about 0, 300 and 600
        // ms, and onDone is queued after about 900 ms.
        jobDeleting = GlobalScope.launch {
            // Each item is shown on screen while it is deleted, one every 300 ms
            files.forEach {
                launch(Dispatchers.Main) {
                    showOnScreen(it)
                    // The delete call runs on the main thread, inside JunkDeleter's receiver
                    // scope, and needs a live context from requireContext.
                    with(JunkDeleter) { it.delete(requireContext()) }
                }
                delay(300)
            }

            launch(Dispatchers.Main) {
                // With an empty list, this runs almost at once, so the caller moves on without any
                // item being shown.
                onDone()
            }
        }
    }

    private fun showOnScreen(item: ChildItem) {
        val icon = item.applicationIcon

        requireView().findViewById<ImageView>(R.id.junk_list_delete_fragment_icon).setImageDrawable(icon)
        // A cache item gets the app-cache message, and any other type gets the generic one.
        requireView().findViewById<TextView>(R.id.junk_list_delete_fragment_tv).text = if (item.type == GroupItem.TYPE_CACHE) {
            "Cleaning cache of ${item.applicationName}..."
        } else {
            "Removing file..."
        }
    }

    override fun onDestroy() {
        jobDeleting?.cancel()
        super.onDestroy()
    }
}
