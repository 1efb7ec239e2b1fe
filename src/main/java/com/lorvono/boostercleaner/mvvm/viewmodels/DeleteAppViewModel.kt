/*
 * Loads the installed-app list for an app-removal screen and tracks a loading flag and a selection
 * count. The list loads once on creation and again through update. onDeleteClick requests removal
 * of each selected package and raises a flag, so the next refresh can report whether the app count
 * dropped.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvono.boostercleaner.mvvm.model.apps.App
import com.lorvono.boostercleaner.mvvm.model.apps.AppSelectable
import com.lorvono.boostercleaner.utils.adapters.DeleteAppAdapter
import com.lorvono.boostercleaner.utils.system.scan.InstalledAppsHelper

class DeleteAppViewModel : ViewModel() {

    private val _installedApps = MutableLiveData<List<App>>()
    val allApps: LiveData<List<App>>
        get() = _installedApps

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean>
        get() = _isLoading

    private val _selectedAppsCount = MutableLiveData(0)
    val selectedAppsCount: LiveData<Int>
        get() = _selectedAppsCount

    /**
     * Each read builds a new adapter, and its callback writes the reported selection count into
     * selectedAppsCount.
     */
    val deleteAppAdapter: DeleteAppAdapter
        get() = DeleteAppAdapter {
            _selectedAppsCount.value = it
        }

    fun onDeleteClick(selectedApps: List<AppSelectable>, appDeleter: InstalledAppsHelper.AppDeleter) {
        selectedApps.forEach {
            appDeleter.delete(it.app.packageName)
        }
        isDeletingApps = true
    }

    private var isDeletingApps = false
    private var previousAppsCount = 0

    fun update(appsDeletedCallback: (Boolean) -> Unit) {
        refreshAllApps(appsDeletedCallback)
    }

    init {
        refreshAllApps()
    }

    private fun refreshAllApps(appsDeletedCallback: ((Boolean) -> Unit)? = null) {
        // If a refresh is still in flight, the call returns at once and any callback passed
        // through update is never invoked.
        if (isLoading.value == true)
            return

        _isLoading.value = true
        InstalledAppsHelper.getAllInstalledAppsByThread {
            // True only after a delete request and a shorter list, e.g. 40 apps before and 38
            // after; the flag is then cleared.
            appsDeletedCallback?.invoke(it.size < previousAppsCount && isDeletingApps)
            previousAppsCount = it.size
            isDeletingApps = false
            _installedApps.value = it
            _isLoading.value = false

        }
    }

    class DeleteAppResult(val deleted: Boolean, val time: Long)
}
