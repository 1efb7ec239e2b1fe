/*
 * Runs four file scans side by side on the AsyncTask thread pool: cache, old APK files, downloads
 * and large files. Each scan publishes its result as a GroupItem in its own LiveData. Each
 * completion callback builds its group through GroupItemCreator and then checks whether all four
 * groups are present. That check sets everythingLoaded once they are. Scans may finish in any
 * order, so the check follows every callback instead of assuming the last one started finishes
 * last.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import android.content.Context
import android.os.AsyncTask

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItemCreator
import com.lorvono.boostercleaner.utils.system.scan.OnActionListener
import com.lorvono.boostercleaner.utils.system.scan.OnScanApkFilesListener
import com.lorvono.boostercleaner.utils.system.scan.OnScanDownloadFilesListener
import com.lorvono.boostercleaner.utils.system.scan.OnScanLargeFilesListener
import com.lorvono.boostercleaner.utils.system.scan.ScanApkFiles
import com.lorvono.boostercleaner.utils.system.scan.ScanCache
import com.lorvono.boostercleaner.utils.system.scan.ScanDownLoadFiles
import com.lorvono.boostercleaner.utils.system.scan.ScanLargeFiles

import java.io.File

class JunkListScanViewModel : ViewModel() {
    private val _filesCache = MutableLiveData<GroupItem>()
    val filesCache: LiveData<GroupItem>
        get() = _filesCache

    private val _filesOldApk = MutableLiveData<GroupItem>()
    val filesOldApk: LiveData<GroupItem>
        get() = _filesOldApk

    private val _filesDownloaded = MutableLiveData<GroupItem>()
    val filesDownloaded: LiveData<GroupItem>
        get() = _filesDownloaded

    private val _filesLarge = MutableLiveData<GroupItem>()
    val filesLarge: LiveData<GroupItem>
        get() = _filesLarge

    private val _everythingLoaded = MutableLiveData<Boolean>(false)
    val everythingLoaded: LiveData<Boolean>
        get() = _everythingLoaded

    /**
     * Nothing is reset before the scans start, so on a repeated call the previous groups and a
     * true everythingLoaded stay in place until each new result replaces its group.
     */
    fun loadAllFiles(context: Context) {

        ScanCache(object : OnActionListener {
            // The cache scan also reports a total size, but only the item list reaches
            // GroupItemCreator.
            override fun onScanCompleted(totalSize: Long, result: List<ChildItem>) {
                _filesCache.value = GroupItemCreator.fromCache(result, context)
                checkIfEverythingIsLoaded()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)


        ScanApkFiles(object : OnScanApkFilesListener{
            override fun onScanCompleted(result: List<File>) {
                _filesOldApk.value = GroupItemCreator.fromOldApk(result, context)
                checkIfEverythingIsLoaded()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        ScanDownLoadFiles(object : OnScanDownloadFilesListener {
            override fun onScanCompleted(result: Array<File>) {
                // The download scan hands back an array, which is turned into a list to match the
                // other group builders.
                _filesDownloaded.value = GroupItemCreator.fromDownloadedFiles(result.toList(), context)
                checkIfEverythingIsLoaded()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)


        ScanLargeFiles(object : OnScanLargeFilesListener {
            override fun onScanCompleted(result: List<File>) {
                _filesLarge.value = GroupItemCreator.fromLargeFiles(result, context)
                checkIfEverythingIsLoaded()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }

    /**
     * A group counts as loaded once its LiveData value is non-null, so the flag is set by
     * whichever of the four callbacks arrives last; nothing here sets it back to false.
     */
    private fun checkIfEverythingIsLoaded() {
        if (setOf(_filesCache, _filesLarge, _filesDownloaded, _filesOldApk).all { it.value != null }) {
            _everythingLoaded.value = true
        }
    }
}
