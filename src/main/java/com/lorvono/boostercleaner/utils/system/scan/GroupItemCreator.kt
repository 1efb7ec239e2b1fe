/*
 * Builds the GroupItem categories shown for a junk scan: system cache, obsolete APKs, large files
 * and downloaded files. Each builder sets the title, type and default check state, wraps its input
 * as ChildItem rows with a file icon, and stores the sum of the child sizes as the group total.
 * The cache group also reads the last-cleaned time from the app's preferences and hides its
 * children within an hour of it.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.app.AlarmManager
import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import java.io.File

object GroupItemCreator {
    private fun cacheWasClearedRecently(): Boolean {
        val lastClean = CleanerApp.instance.prefManager.listJunkFilesLastOptimizedTime
        // For example, a clean 30 minutes ago gives 1,800,000 ms, which is under the 3,600,000 ms
        // hour, so the result is true.
        return System.currentTimeMillis() - lastClean < AlarmManager.INTERVAL_HOUR
    }

    fun fromCache(items: List<ChildItem>, context: Context): GroupItem {
        val item = GroupItem()
        item.title = context.getString(R.string.system_cache)
        // This is set while childItems is still empty, so no child is touched and the given cache
        // items keep their own check state.
        item.isCheck = true
        item.type = GroupItem.TYPE_CACHE
        var total: Long = 0

        Log.i("tag_junk", "cache was cleared = ${cacheWasClearedRecently()}")
        // Within that hour the group shows no children, and total below adds up only those shown.
        item.childItems = if (cacheWasClearedRecently()) emptyList()
        else items
        for (child in item.childItems) {
            total += child.cacheSize
        }
        item.total = total
        return item
    }

    fun fromOldApk(processList: List<File>, context: Context): GroupItem {
        val item = GroupItem()
        item.title = context.getString(R.string.obsolete_apk)
        item.isCheck = true
        item.type = GroupItem.TYPE_FILE

        val childItems: MutableList<ChildItem> = ArrayList()
        var totalSize: Long = 0

        for (file in processList) {
            // The suffix test is case-sensitive, so a name ending in .APK is skipped and adds
            // nothing to the total.
            if (!file.name.endsWith(".apk")) {
                continue
            }

            val child = ChildItem(file.name,
                    file.name,
                    ContextCompat.getDrawable(context, R.drawable.ic_outline_insert_drive_file_24)!!,
                    file.length(),
                    0, file.path, true)
            childItems += child
            totalSize += file.length()
        }
        item.total = totalSize
        item.childItems = childItems
        return item
    }

    fun fromLargeFiles(largeFiles: List<File>, context: Context): GroupItem {
        val groupItem = GroupItem()
        groupItem.title = context.getString(R.string.large_files)
        // False is already the default, so the setter returns early without touching any children.
        groupItem.isCheck = false
        groupItem.type = GroupItem.TYPE_FILE
        var total: Long = 0
        // The lambda adds each length to total while mapping, so total equals the sum of the
        // children built.
        val childItems = largeFiles.map {
            total += it.length()
            ChildItem(it.name,
                    it.name,
                    ContextCompat.getDrawable(context, R.drawable.ic_outline_insert_drive_file_24)!!,
                    it.length(),
                    3, it.path, false)
        }

        groupItem.childItems = childItems
        groupItem.total = total
        return groupItem
    }

    fun fromDownloadedFiles(downloadedFiles: List<File>, context: Context): GroupItem {
        val item = GroupItem()
        item.title = context.getString(R.string.downloader_files)
        item.isCheck = false
        item.type = GroupItem.TYPE_FILE
        var total: Long = 0
        val childItems = downloadedFiles.map {
            total += it.length()
            ChildItem(it.name,
                    it.name,
                    ContextCompat.getDrawable(context, R.drawable.ic_outline_insert_drive_file_24)!!,
                    it.length(),
                    2, it.path, false)
        }

        item.total = total
        item.childItems = childItems
        return item
    }
}
