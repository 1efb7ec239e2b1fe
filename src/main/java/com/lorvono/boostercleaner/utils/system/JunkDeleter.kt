package com.lorvono.boostercleaner.utils.system

import android.content.Context
import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItem
import java.io.File
import java.io.IOException

object JunkDeleter {
    fun ChildItem.delete(context: Context) {
        // cache items are not deleted as files
        if (type == GroupItem.TYPE_CACHE) return
        deleteAsFile(context)
    }

    private fun ChildItem.deleteAsFile(context: Context) {
        val file = File(path)
        // IO and security errors are ignored and the file is left in place.
        try {
            // The path as given is tried first, then its canonical form; only when both fail, and
            // the file lies in the app's private files, is it removed from there by name.
            if (file.delete() || file.canonicalFile.delete()) {
                return
            }
            if (file.canonicalFile.parentFile == context.filesDir.canonicalFile) context.deleteFile(file.name)
        } catch (ignored: IOException) {
        } catch (ignored: SecurityException) {
        }
    }
}
