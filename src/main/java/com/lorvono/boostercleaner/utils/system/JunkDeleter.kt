package com.lorvono.boostercleaner.utils.system

import android.content.Context
import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import java.io.File
import java.io.IOException

object JunkDeleter {
    fun ChildItem.delete(context: Context) {
        // items of type 1 are not deleted as files
        if (type == 1) return
        deleteAsFile(context)
    }

    private fun ChildItem.deleteAsFile(context: Context) {
        val file = File(path)
        // IO and security errors are ignored and the file is left in place.
        try {
            // The path as given is tried first, then its canonical form; only when both fail is
            // the name removed from the app's private files.
            if (file.delete() || file.canonicalFile.delete()) {
                return
            }
            context.deleteFile(file.name)
        } catch (ignored: IOException) {
        } catch (ignored: SecurityException) {
        }
    }
}
